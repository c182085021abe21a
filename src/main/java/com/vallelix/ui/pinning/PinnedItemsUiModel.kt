package com.vallelix.ui.pinning

import com.vallelix.ui.models.Message

/** The pinned messages shown above the timeline, in the order they were pinned. */
data class PinnedItemsUiModel(
    val pinnedItems: List<Message>,
    val hasMultiplePinned: Boolean
)
