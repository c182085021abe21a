/*
 * Results a timeline interactor reports: the start, finish or failure of a load for one feed
 * filter, a loaded page with what its tiles are built from, a restriction, a filter switch, a
 * request to clear every list, compose options, and whether search is on.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.usecase.ComposeOption
import com.vallelix.viewmodel.rx.Result

sealed class TimelineResult : Result {
    /**
     * isRefreshing tells a refresh apart from any other load of this filter.
     */
    data class LoadingStarted(val feedFilter: FeedFilter, val isRefreshing: Boolean) : TimelineResult()

    /**
     * hasMore says whether a further page may be asked for.
     */
    data class LoadingFinished(val feedFilter: FeedFilter, val hasMore: Boolean) : TimelineResult()

    /**
     * Carries its filter, so a failure can be matched to the list whose load failed.
     */
    data class LoadingFailed(val feedFilter: FeedFilter, val throwable: Throwable) : TimelineResult()

    /**
     * Carries domain models rather than tiles, with the pinned messages kept apart from the page's
     * items, plus the context the tiles are built with.
     */
    data class LoadingSucceed(
        val feedFilter: FeedFilter,
        val feedSorting: FeedSorting,
        val items: List<MessageModel>,
        val pinnedItems: List<MessageModel>,
        val activeUserEid: String?,
        val group: GroupModel?,
        val networkResponse: NetworkResponse,
        val pronounsList: List<PronounsResponse.Options>?,
        val featureToggleModel: FeatureToggleModel,
    ) : TimelineResult()

    data class TimelineRestricted(val restriction: TimelineRestriction) : TimelineResult()

    data class SelectFeedFilter(val feedFilter: FeedFilter) : TimelineResult()

    data object ClearAllFeedList : TimelineResult()

    /** The options the user may post; a failed look-up carries its [exception] and no option. */
    data class ComposeOptions(
        val composeOptions: List<ComposeOption> = emptyList(),
        val exception: Throwable? = null,
    ) : TimelineResult()

    data class SearchEnabledResult(val isSearchEnabled: Boolean) : TimelineResult()
}
