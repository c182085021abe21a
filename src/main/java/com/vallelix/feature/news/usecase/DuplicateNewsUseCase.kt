package com.vallelix.feature.news.usecase

import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.MessageRepository

/** Has the server copy a news message; the copy reaches the timelines as a new message. */
class DuplicateNewsUseCase(private val api: ApiService, private val messageRepository: MessageRepository) {
    /**
     * Caches the copy by its eid at once; a timeline shows it only when its eid list holds it.
     */
    suspend operator fun invoke(networkEid: String, messageEid: String): MessageModel =
        api.duplicateNews(networkEid, messageEid).also(messageRepository::put)
}
