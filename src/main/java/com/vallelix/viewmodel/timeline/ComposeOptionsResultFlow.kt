/*
 * Adapts a flow of compose-option lists into a TimelineResult flow by collecting it through
 * ComposeOptionsResultCollector.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.usecase.ComposeOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ComposeOptionsResultFlow(private val flow: Flow<List<ComposeOption>>) : Flow<TimelineResult> {
    override suspend fun collect(collector: FlowCollector<TimelineResult>) {
        flow.collect(ComposeOptionsResultCollector(collector))
    }
}
