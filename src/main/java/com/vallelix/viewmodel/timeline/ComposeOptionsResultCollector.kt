package com.vallelix.viewmodel.timeline

import com.vallelix.usecase.ComposeOption
import kotlinx.coroutines.flow.FlowCollector

class ComposeOptionsResultCollector(private val collector: FlowCollector<TimelineResult>) : FlowCollector<Any?> {
    /**
     * Every upstream value is cast to a list of compose options; a value of another type fails
     * here at runtime.
     */
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        return collector.emit(TimelineResult.ComposeOptions(value as List<ComposeOption>))
    }
}
