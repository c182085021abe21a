package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * The action's userEid is not passed on, and the network comes from the interactor, not the
 * action.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal class ReloadPinnedMessages(private val interactor: TimelineInteractor, private val action: TimelineAction.LoadData) {
    /**
     * shouldLoad is ignored; each call starts a fresh pinned-messages load for the action's filter
     * and group.
     */
    suspend operator fun invoke(collector: FlowCollector<TimelineResult>, shouldLoad: Boolean) {
        collector.emitAll(interactor.loadPinnedMessages(action.feedFilter, interactor.networkEid, action.groupEid))
    }
}
