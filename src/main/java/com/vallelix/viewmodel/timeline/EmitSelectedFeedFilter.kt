/*
 * Emits exactly one SelectFeedFilter result carrying the filter from the action given at
 * construction.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.flow.FlowCollector

internal class EmitSelectedFeedFilter(private val action: TimelineAction.SelectFeedFilter) {
    suspend operator fun invoke(collector: FlowCollector<TimelineResult>) {
        collector.emit(TimelineResult.SelectFeedFilter(feedFilter = action.feedFilter))
    }
}
