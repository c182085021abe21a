/*
 * Holds one immutable snapshot of the timeline screen: loading, refresh and error flags, the
 * message list, pinned items, one FeedListState per feed filter, and OneShot-wrapped values for
 * navigation, toasts, poll actions and other transient output.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.pinning.PinnedItemsUiModel
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.ui.state.UiStateWithIdDelegate
import com.vallelix.ui.view.FabState
import com.vallelix.viewmodel.rx.OneShot

/**
 * Each constructor call, including every copy(), evaluates UiStateWithIdDelegate() again, so each
 * instance gets its own delegate, and the delegate's state is outside the generated equals and
 * hashCode.
 */
data class TimelineState(
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val hasError: Boolean,
    val hasMore: Boolean,
    val restriction: TimelineRestriction,
    val throwable: OneShot<Throwable>,
    val items: List<Message>,
    val pinnedItems: PinnedItemsUiModel?,
    val dndEnabled: Boolean = false,
    val isEmpty: Boolean,
    val navigateTo: OneShot<NavigateTo>,
    val pinFinishedMessage: OneShot<String>,
    val pollAction: OneShot<PollTileUiModel>,
    val fabState: OneShot<FabState>,
    val isSearchEnabled: Boolean,
    val toastBarText: OneShot<String>,
    val messageDuplicatedEvent: OneShot<Unit>,
    val reselectedFeedFilter: FeedFilter,
    val feedListSorting: FeedSorting,
    val allPostsListState: FeedListState,
    val newsListState: FeedListState,
    val updatesListState: FeedListState,
    val eventsListState: FeedListState,
    val pollsListState: FeedListState,
) : UiStateWithId by UiStateWithIdDelegate() {
    /**
     * The when expression has no else branch, so it must cover every FeedFilter value; adding a
     * filter breaks compilation until a case and a matching field are added. For example, POLLS
     * returns pollsListState.
     */
    fun getFeedListStateByFeedFilter(feedFilter: FeedFilter): FeedListState {
        return when (feedFilter) {
            FeedFilter.ALL_POSTS -> this.allPostsListState
            FeedFilter.NEWS -> this.newsListState
            FeedFilter.UPDATES -> this.updatesListState
            FeedFilter.EVENTS -> this.eventsListState
            FeedFilter.POLLS -> this.pollsListState
        }
    }
}
