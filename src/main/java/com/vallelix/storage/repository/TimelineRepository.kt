package com.vallelix.storage.repository

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.feed.FeedSorting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The eids of each loaded timeline container, in the server's order, and the chosen sorting. */
class TimelineRepository(private val messageRepository: MessageRepository) {
    /**
     * Keyed by container eid, or by author: plus it for author timelines.
     */
    private val timelines = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    private val feedSorting = MutableStateFlow(FeedSorting.ACTIVITY)

    fun getFeedSortingFlow(): Flow<FeedSorting> = feedSorting

    /** Forgets the pages loaded in the previous sorting, so the next page of each shows again. */
    fun setFeedSorting(sorting: FeedSorting) {
        // Cleared before the sorting changes, so a page loaded for the new sorting is never wiped.
        // Open timelines keep their old list until that page arrives.
        timelines.value = emptyMap()
        feedSorting.value = sorting
    }

    /** The container's messages once a page of it has been loaded. */
    fun getTimelineFlow(containerEid: String, byAuthor: Boolean): Flow<List<MessageModel>> =
        messageRepository.getMessagesFlow(
            timelines.map { it[key(containerEid, byAuthor)] }.distinctUntilChanged().filterNotNull()
        )

    /** A first page replaces what the container held; an older page is added below it. */
    fun setPage(containerEid: String, byAuthor: Boolean, eids: List<String>, isOlderPage: Boolean) = timelines.update {
        val key = key(containerEid, byAuthor)
        // Older pages drop eids already held: [a, b] plus [b, c] gives [a, b, c].
        it + (key to if (isOlderPage) (it[key].orEmpty() + eids).distinct() else eids)
    }

    /** Puts a new message on top of the container, if that container was loaded. */
    fun addOnTop(containerEid: String, byAuthor: Boolean, eid: String) = timelines.update {
        val key = key(containerEid, byAuthor)
        val eids = it[key]
        // Ignored when the container was never loaded or already holds the eid.
        if (eids == null || eid in eids) it else it + (key to listOf(eid) + eids)
    }

    /**
     * The prefix keeps an author timeline apart from a container with the same eid: u1 and
     * author:u1.
     */
    private fun key(containerEid: String, byAuthor: Boolean) = if (byAuthor) "author:$containerEid" else containerEid
}
