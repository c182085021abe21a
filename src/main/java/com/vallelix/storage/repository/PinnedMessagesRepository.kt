/*
 * Stores pinned eids per container and resolves them to models through MessageRepository.
 */
package com.vallelix.storage.repository

import com.vallelix.module.data.model.domain.MessageModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The eids of each container's pinned messages. */
class PinnedMessagesRepository(private val messageRepository: MessageRepository) {
    private val pinned = MutableStateFlow<Map<String, List<String>>>(emptyMap())

    /**
     * A container never set yields an empty list, and eids no longer in MessageRepository are
     * dropped.
     */
    fun getPinnedMessagesFlow(containerEid: String): Flow<List<MessageModel>> =
        messageRepository.getMessagesFlow(pinned.map { it[containerEid].orEmpty() })

    /**
     * Replaces the container's whole list.
     */
    fun setPinnedMessages(containerEid: String, eids: List<String>) = pinned.update { it + (containerEid to eids) }
}
