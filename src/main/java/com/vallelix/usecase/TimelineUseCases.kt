package com.vallelix.usecase

import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.PinnedMessagesRepository
import com.vallelix.storage.repository.TimelineRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import java.util.Date

class LoadTimelineUseCase(
    private val api: ApiService,
    private val timelineRepository: TimelineRepository,
    private val messageRepository: MessageRepository,
) {
    /**
     * Loads the page older than [before] (the newest page when null) of the user's, the group's or
     * the network filter's timeline into the repositories. Returns true when all is loaded.
     */
    suspend fun execute(filter: FeedFilter, sorting: FeedSorting, network: String, groupEid: String?, userEid: String?, before: Date?): Boolean {
        // The user's timeline comes before the group's, and both come before the network filter's.
        // The chosen eid is the key the page is stored under.
        val containerEid = userEid ?: groupEid ?: FeedFilter.getTimelineContainerId(filter, network)
        // Only a non-empty userEid asks for messages by that author.
        val byAuthor = !userEid.isNullOrEmpty()
        val page = api.getTimeline(containerEid, byAuthor, sorting, before, PAGE_SIZE)
        // Messages are stored before the page lists their eids, so the eids already resolve when
        // the timeline is set.
        messageRepository.put(page)
        // A null before means the newest page was loaded, not an older one.
        timelineRepository.setPage(containerEid, byAuthor, page.map { it.eid }, isOlderPage = before != null)
        // A short page means nothing older is left. With PAGE_SIZE 10, 7 messages end paging,
        // while exactly 10 asks for one more page, which may be empty.
        return page.size < PAGE_SIZE
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}

class LoadPinnedMessagesUseCase(
    private val api: ApiService,
    private val pinnedMessagesRepository: PinnedMessagesRepository,
    private val messageRepository: MessageRepository,
) {
    /** Loads the group's pinned messages, or the network's when [groupEid] is null. */
    suspend fun execute(networkEid: String, groupEid: String?): List<MessageModel> {
        val pinned = api.getPinnedMessages(networkEid, groupEid)
        messageRepository.put(pinned)
        // Network pins are kept under the ALL_POSTS timeline's container eid, the key that
        // timeline uses.
        val containerEid = groupEid ?: FeedFilter.getTimelineContainerId(FeedFilter.ALL_POSTS, networkEid)
        pinnedMessagesRepository.setPinnedMessages(containerEid, pinned.map { it.eid })
        return pinned
    }
}

class ListenForTimelineUpdatesUseCase(
    private val api: ApiService,
    private val timelineRepository: TimelineRepository,
    private val messageRepository: MessageRepository,
) {
    /**
     * Puts each new message of the network (of the group, or by the user, when given) on top of
     * every loaded timeline that shows it.
     */
    fun execute(networkEid: String, groupEid: String?, userEid: String?): Flow<MessageModel> =
        api.messageUpdates(networkEid)
            .filter { (groupEid == null || it.containerEid == groupEid) && (userEid == null || it.authorEid == userEid) }
            .onEach { message ->
                messageRepository.put(message)
                // The message goes on every filter whose types include its type, not only the
                // filter on screen.
                FeedFilter.entries.filter { message.type in it.types }.forEach { filter ->
                    timelineRepository.addOnTop(FeedFilter.getTimelineContainerId(filter, networkEid), false, message.eid)
                }
                // The container's own timeline, with byAuthor false, matches the key
                // LoadTimelineUseCase uses for a group.
                timelineRepository.addOnTop(message.containerEid, false, message.eid)
                // The author's timeline uses byAuthor true; a message without an author skips it.
                message.authorEid?.let { timelineRepository.addOnTop(it, true, message.eid) }
            }
}
