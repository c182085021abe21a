/*
 * Defines the one attachment action and the two results that can answer it: a download that
 * started, or the error that stopped it.
 */
package com.vallelix.viewmodel.delegates.attachments

import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result

sealed class AttachmentsAction : Action {
    data class StartDownload(val fileName: String, val url: String, val mimeType: String) : AttachmentsAction()
}

sealed class AttachmentsResult : Result {
    data object DownloadStarted : AttachmentsResult()
    data class Error(val throwable: Throwable) : AttachmentsResult()
}
