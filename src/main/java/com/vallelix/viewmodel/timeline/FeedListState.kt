package com.vallelix.viewmodel.timeline

import androidx.compose.foundation.lazy.LazyListState
import com.vallelix.ui.models.Message

/** The tiles of one feed filter's list, its loading flags and its scroll position. */
data class FeedListState(
    val items: List<Message> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasMore: Boolean = false,
    val listState: LazyListState = LazyListState(),
)
