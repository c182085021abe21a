/*
 * Turns each StartDownload action into a call to the download use case and emits DownloadStarted
 * once that call returns. A thrown exception becomes AttachmentsResult.Error through processEach,
 * and later actions still run.
 */
package com.vallelix.viewmodel.delegates.attachments

import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.viewmodel.delegates.processEach
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.flow.Flow

/** Hands files to the system's download manager; a refused download gives its error. */
class AttachmentsInteractorDelegate(private val downloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo) {
    fun actionProcessor(action: Flow<AttachmentsAction>): Flow<Result> =
        action.processEach(AttachmentsResult::Error) {
            when (it) {
                is AttachmentsAction.StartDownload -> downloadFileUseCase.downloadFile(it.fileName, it.url, it.mimeType)
            }
            AttachmentsResult.DownloadStarted
        }
}
