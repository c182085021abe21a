package com.vallelix.viewmodel.timeline

import com.vallelix.usecase.ComposeOption
import kotlinx.coroutines.flow.FlowCollector

/**
 * An empty list is still wrapped and emitted, as a result with no options.
 */
class ComposeOptionsResultCollector(private val collector: FlowCollector<TimelineResult>) : FlowCollector<List<ComposeOption>> {
    /**
     * Every upstream list of compose options is emitted as a ComposeOptions result.
     */
    override suspend fun emit(value: List<ComposeOption>) {
        collector.emit(TimelineResult.ComposeOptions(value))
    }
}
