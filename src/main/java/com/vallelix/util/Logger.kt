package com.vallelix.util

import android.util.Log

/** Reports what the app did not expect, without stopping it. */
class Logger {
    fun report(message: String) {
        // Writes at warning level under one tag; the app keeps running.
        Log.w(TAG, message)
    }

    private companion object {
        const val TAG = "Vallelix"
    }
}
