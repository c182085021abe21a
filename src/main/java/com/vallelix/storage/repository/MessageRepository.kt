package com.vallelix.storage.repository

import com.vallelix.module.data.model.domain.MessageModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * The messages the app has loaded, by eid. A changed message is written back here, so every
 * timeline that shows it emits again; a removed one leaves them.
 */
class MessageRepository {
    private val messages = MutableStateFlow<Map<String, MessageModel>>(emptyMap())

    /**
     * Replaces any message with the same eid; within one list the last of a duplicated eid wins.
     */
    fun put(models: List<MessageModel>) = messages.update { it + models.associateBy(MessageModel::eid) }

    fun put(model: MessageModel) = put(listOf(model))

    /**
     * Removing an eid not held changes nothing.
     */
    fun remove(messageEid: String) = messages.update { it - messageEid }

    /**
     * Messages with a null authorEid are always kept.
     */
    fun removeByAuthor(userEid: String) = messages.update { map -> map.filterValues { it.authorEid != userEid } }

    /** The messages of [eids] that are still here, in that order. */
    fun getMessagesFlow(eids: Flow<List<String>>): Flow<List<MessageModel>> =
        combine(eids, messages) { ids, map -> ids.mapNotNull(map::get) }
}
