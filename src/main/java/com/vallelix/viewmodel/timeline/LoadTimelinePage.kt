/*
 * Loads one timeline page and brackets the load with LoadingStarted and LoadingFinished results
 * for the action's filter.
 */
package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

@OptIn(ExperimentalCoroutinesApi::class)
internal class LoadTimelinePage(private val action: TimelineAction.LoadMore, private val interactor: TimelineInteractor) {

    suspend operator fun invoke(collector: FlowCollector<TimelineResult>) {
        collector.emit(TimelineResult.LoadingStarted(action.feedFilter, action.isRefresh))
        // A sorting set on the action wins; otherwise the first value of the repository's sorting
        // flow is used.
        val feedSorting = action.feedSorting ?: interactor.timelineRepository.getFeedSortingFlow().first()
        val loadedAll = interactor.loadTimelineUseCase.execute(
            filter = action.feedFilter,
            sorting = feedSorting,
            network = interactor.networkEid,
            groupEid = action.groupEid,
            userEid = action.userEid,
            before = action.currentOldestCursor
        )

        // Short pause before reporting that loading has finished
        delay(200)

        // The use case reports whether everything was loaded, so LoadingFinished gets its
        // negation: a true from execute means no more pages.
        collector.emit(TimelineResult.LoadingFinished(action.feedFilter, !loadedAll))
    }
}
