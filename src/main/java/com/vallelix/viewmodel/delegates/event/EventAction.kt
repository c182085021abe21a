/*
 * Actions an event tile can post: answering an event with a response, and cancelling or
 * reinstating it by its eid.
 */
package com.vallelix.viewmodel.delegates.event

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.viewmodel.rx.Action

sealed class EventAction : Action {
    data class ChangeStatus(val eventEid: String, val status: HasEventModel.EventResponse) : EventAction()
    data class SetCancelled(val eventEid: String, val cancelled: Boolean) : EventAction()
}
