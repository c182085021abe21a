package com.vallelix.viewmodel.delegates.event

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.viewmodel.rx.Action

/** The event calls of a screen: each posts its action. */
interface EventActionsViewModelDelegate {
    fun changeEventStatus(networkEid: String, event: EventTileUiModel, status: HasEventModel.EventResponse)
    fun cancelEvent(networkEid: String, eventEid: String)
    fun reinstateEvent(networkEid: String, eventEid: String)

    class Impl : EventActionsViewModelDelegate {
        /** Set by the view model that owns this delegate, before any call. */
        lateinit var postAction: (Action) -> Unit

        // The action carries only event.eid and status.
        override fun changeEventStatus(networkEid: String, event: EventTileUiModel, status: HasEventModel.EventResponse) =
            postAction(EventAction.ChangeStatus(event.eid, status))

        // Cancel and reinstate post one action, differing only in the flag.
        override fun cancelEvent(networkEid: String, eventEid: String) = postAction(EventAction.SetCancelled(eventEid, true))

        override fun reinstateEvent(networkEid: String, eventEid: String) = postAction(EventAction.SetCancelled(eventEid, false))
    }
}
