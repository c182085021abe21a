/*
 * Sends each event action to the server and stores the event the server returns in the message
 * repository, emitting no result, so the screen sees the change only through that repository.
 */
package com.vallelix.viewmodel.delegates.event

import com.vallelix.module.data.api.ApiService
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.processEach
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.flow.Flow

/** Answers, cancels and reinstates events on the server; the changed event's tile follows. */
class EventActionsInteractorDelegate(private val api: ApiService, private val messageRepository: MessageRepository) {
    fun actionProcessor(action: Flow<EventAction>): Flow<Result> =
        action.processEach(MessageDetailResult::Error) {
            val event = when (it) {
                is EventAction.ChangeStatus -> api.respondToEvent(it.eventEid, it.status)
                is EventAction.SetCancelled -> api.setEventCancelled(it.eventEid, it.cancelled)
            }
            // A failed call throws before this put, so the repository keeps the old event and
            // processEach emits MessageDetailResult.Error instead.
            messageRepository.put(event)
            null
        }
}
