package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun TimelineInteractor.subscribeToDataFlowLatest(
    collector: FlowCollector<TimelineResult>,
    isRestricted: Boolean,
    action: TimelineAction.LoadData
) {
    val flow =
        when (isRestricted) {
            true ->
                checkForRestrictedTimeline(action.userEid!!).transformLatest { optional ->
                    emitAll(subscribeToDataFlowRestrictedLatest(optional, action))
                }

            else -> subscribeToData(action)
        }
    collector.emitAll(flow)
}
