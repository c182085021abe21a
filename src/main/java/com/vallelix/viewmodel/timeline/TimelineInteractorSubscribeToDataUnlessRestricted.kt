/*
 * Streams timeline results into a collector, checking restriction first when the requested user
 * owns the timeline, otherwise subscribing to data directly.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun TimelineInteractor.subscribeToDataUnlessRestricted(
    collector: FlowCollector<TimelineResult>,
    isUserTimeline: Boolean,
    action: TimelineAction.LoadData
) {
    val flow =
        when (isUserTimeline) {
            // userEid must be non-null here; each new restriction state cancels the previous inner
            // flow and starts a fresh one.
            true ->
                checkForRestrictedTimeline(action.userEid!!).transformLatest { maybeRestricted ->
                    emitAll(restrictionOrData(maybeRestricted, action))
                }

            else -> subscribeToData(action)
        }
    // Suspends until the chosen flow completes.
    collector.emitAll(flow)
}
