/*
 * Stand-in for the analytics service, which is not rebuilt: events are only written to the log.
 */
package com.vallelix.usecase.kvi

import android.util.Log

class AnalyticsWrapper {
    fun trackEvent(name: String) {
        Log.d("Analytics", name)
    }
}
