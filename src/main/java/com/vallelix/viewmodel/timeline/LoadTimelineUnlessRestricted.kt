package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.Optional
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * A user timeline's restriction check: a restriction is reported, else the page is loaded.
 */
internal class LoadTimelineUnlessRestricted(
    private val interactor: TimelineInteractor,
    private val action: TimelineAction.LoadMore
) : suspend (FlowCollector<TimelineResult>, Optional<TimelineRestriction>) -> Unit {
    /**
     * Used with transformLatest, so a new restriction value cancels a page load still running for
     * the previous one.
     */
    override suspend fun invoke(collector: FlowCollector<TimelineResult>, restriction: Optional<TimelineRestriction>) {
        collector.emitAll(interactor.returnRestrictedOr(restriction) { interactor.loadTimeline(action) })
    }
}
