/*
 * Forwards every result from the interactor's selectFeedFilter flow to the collector, suspending
 * until that flow completes.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

@OptIn(ExperimentalCoroutinesApi::class)
internal class ForwardFeedFilterSelection(private val interactor: TimelineInteractor) {
    suspend operator fun invoke(collector: FlowCollector<TimelineResult>, filter: TimelineAction.SelectFeedFilter) {
        collector.emitAll(interactor.selectFeedFilter(filter))
    }
}
