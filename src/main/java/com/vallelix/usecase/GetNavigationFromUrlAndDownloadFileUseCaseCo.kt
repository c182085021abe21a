package com.vallelix.usecase

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.navigation.NavigateToMessage
import com.vallelix.ui.navigation.NavigateToUrl
import kotlinx.coroutines.flow.first
import java.net.URLConnection

/**
 * Tells where a link goes: a message of the user's network opens in the app, a file is downloaded,
 * anything else opens outside.
 */
class GetNavigationFromUrlAndDownloadFileUseCaseCo(
    private val context: Context,
    private val networkRepositoryCo: NetworkRepositoryCo,
) {
    /** Where to go, or null when the link was a file whose download started. */
    suspend operator fun invoke(url: String): NavigateTo? {
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        val fileName = uri.lastPathSegment.orEmpty()
        return when {
            // A message link must be on the active network's host and have exactly two segments.
            // For example, /messages/abc opens abc. With no network the host is null, so only a
            // URI without a host matches.
            uri.host == networkRepositoryCo.getActiveNetworkFlow().first().toNullable()?.host &&
                segments.size == 2 && segments[0] == "messages" -> NavigateToMessage(segments[1])
            // The extension is compared in lowercase, so Report.PDF downloads. A name without a
            // dot gives "" and is never a file.
            fileName.substringAfterLast('.', "").lowercase() in FILE_EXTENSIONS -> {
                // Names the guesser cannot type fall back to the generic binary mime type.
                downloadFile(fileName, url, URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream")
                null
            }
            else -> NavigateToUrl(url)
        }
    }

    /** Hands the file to the system's download manager; it refuses what it cannot download. */
    fun downloadFile(fileName: String, url: String, mimeType: String) {
        // The Request constructor throws for schemes other than http and https.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setMimeType(mimeType)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    private companion object {
        val FILE_EXTENSIONS = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "zip")
    }
}
