/*
 * Emits timeline results and checks for a restricted timeline first when the action targets the
 * user's own container.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal class LoadTimelineWithRestrictionCheck(private val action: TimelineAction.LoadMore, private val interactor: TimelineInteractor) {
    suspend operator fun invoke(collector: FlowCollector<TimelineResult>, hasPermission: Boolean) {
        collector.emitAll(
                if (action.userEid == interactor.getContainerEid(action.feedFilter, action.userEid, action.groupEid)) {
                    interactor.checkForRestrictedTimeline(action.userEid).transformLatest(LoadTimelineUnlessRestricted(interactor, action))
                } else {
                    interactor.loadTimeline(action)
                }
        )
    }
}
