package com.vallelix.viewmodel.delegates.attachments

import android.content.Context
import com.vallelix.viewmodel.rx.Action
import nl.vallelix.str.R

/** The attachment calls of a screen: each posts its action; the text of a started download. */
interface AttachmentsViewModelDelegate {
    fun startDownload(fileName: String, url: String, mimeType: String)
    fun getDownloadStartedText(): String

    class Impl(private val context: Context) : AttachmentsViewModelDelegate {
        /** Set by the view model that owns this delegate, before any call. */
        lateinit var postAction: (Action) -> Unit

        /**
         * Throws if postAction was not set first.
         */
        override fun startDownload(fileName: String, url: String, mimeType: String) =
            postAction(AttachmentsAction.StartDownload(fileName, url, mimeType))

        /**
         * Only the text; showing it is up to the screen.
         */
        override fun getDownloadStartedText(): String = context.getString(R.string.download_started)
    }
}
