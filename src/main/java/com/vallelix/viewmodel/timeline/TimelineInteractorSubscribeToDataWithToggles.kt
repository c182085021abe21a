/*
 * Rebuilds the timeline result flow whenever the combined feature toggles change and forwards its
 * results to the collector.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun TimelineInteractor.subscribeToDataWithToggles(
    collector: FlowCollector<TimelineResult>,
    hasPermission: Boolean,
    action: TimelineAction.LoadData
) {
    // Equal consecutive toggle models are dropped, so they never restart loading; a changed model
    // cancels the running load before starting the next.
    val flow =
        featureToggleRepository
            .getCombinedTogglesFlow()
            .distinctUntilChanged()
            .transformLatest { emitAll(dataOrMembership(hasPermission, action, it)) }

    collector.emitAll(flow)
}
