package com.vallelix.usecase.feed

import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.storage.repository.TimelineRepository

/** Saves the sorting the timelines are loaded in. */
class SelectFeedSortingUseCase(private val timelineRepository: TimelineRepository) {
    /**
     * Keeps feedSorting in timelineRepository as one setting, with no network key.
     */
    operator fun invoke(networkEid: String, feedSorting: FeedSorting) {
        timelineRepository.setFeedSorting(feedSorting)
    }
}
