/*
 * Actions a timeline screen posts: loading a feed or a further page, looking up or opening compose
 * options for a container, and switching the feed filter or sorting.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.viewmodel.rx.Action
import java.util.Date

sealed class TimelineAction : Action {
    /**
     * Carries no cursor or sorting, unlike LoadMore.
     */
    data class LoadData(val feedFilter: FeedFilter, val groupEid: String?, val userEid: String?) : TimelineAction()

    /** A page older than [currentOldestCursor], or the newest page when it is null. */
    data class LoadMore(
        val feedFilter: FeedFilter,
        val feedSorting: FeedSorting? = null,
        val groupEid: String?,
        val userEid: String?,
        val currentOldestCursor: Date?,
        val isRefresh: Boolean = false,
    ) : TimelineAction()

    data class LoadComposeOptions(val networkEid: String, val groupEid: String?, val userEid: String?) : TimelineAction() {
        /** The container that would be posted in: the group, else the network. */
        val containerEid: String get() = groupEid ?: networkEid
    }

    data class OpenComposeScreen(
        val messageType: MessageModel.Type,
        val networkEid: String,
        val groupEid: String?,
        val userEid: String?,
    ) : TimelineAction() {
        /**
         * Same rule as in LoadComposeOptions: with groupEid null and networkEid "net-1", this
         * gives "net-1".
         */
        val containerEid: String get() = groupEid ?: networkEid
    }

    /**
     * The filter and the sorting each switch through an action of their own.
     */
    data class SelectFeedFilter(val feedFilter: FeedFilter) : TimelineAction()

    data class SelectFeedSorting(val feedSorting: FeedSorting) : TimelineAction()
}
