package com.vallelix.module.data.model.domain.feed

/**
 * TimelineRepository starts at ACTIVITY; switching clears its loaded pages.
 */
enum class FeedSorting {
    /** Latest activity (post, comment, reaction) first. */
    ACTIVITY,

    /** Latest post first. */
    NEWEST
}
