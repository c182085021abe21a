package com.vallelix.module.data.model.domain.feed

import com.vallelix.module.data.model.domain.MessageModel

enum class FeedFilter(val types: Set<MessageModel.Type>) {
    /**
     * Every type, including any added to MessageModel.Type later.
     */
    ALL_POSTS(MessageModel.Type.entries.toSet()),
    NEWS(setOf(MessageModel.Type.NEWS)),
    UPDATES(setOf(MessageModel.Type.UPDATE)),
    EVENTS(setOf(MessageModel.Type.EVENT)),
    POLLS(setOf(MessageModel.Type.POLL));

    /**
     * E.g. NEWS in network n1 gives n1-news; ALL_POSTS gives n1.
     */
    companion object {
        /** The network's container of the filter's timeline: the network itself for all posts. */
        fun getTimelineContainerId(feedFilter: FeedFilter, networkEid: String): String =
            if (feedFilter == ALL_POSTS) networkEid else "$networkEid-${feedFilter.name.lowercase()}"
    }
}
