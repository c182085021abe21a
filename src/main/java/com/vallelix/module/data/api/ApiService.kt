package com.vallelix.module.data.api

import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.EventModel
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.module.data.model.domain.feed.FeedSorting
import kotlinx.coroutines.flow.Flow
import java.time.LocalDateTime
import java.util.Date

/**
 * The app's server, one call per request the use cases, repositories and delegates make. Each call
 * answers for the signed-in user and throws when the server refuses it (unknown eid, no right).
 */
interface ApiService {
    /**
     * A page of a container's timeline, newest first by [sorting], holding only messages sorted
     * before [before] (all when null). The container is a network container of a feed filter,
     * a group, or with [byAuthor] the user whose messages are asked for.
     */
    suspend fun getTimeline(containerEid: String, byAuthor: Boolean, sorting: FeedSorting, before: Date?, limit: Int): List<MessageModel>

    suspend fun getPinnedMessages(networkEid: String, groupEid: String?): List<MessageModel>

    /**
     * Throws for an unknown eid, as every call here does; only getNetwork answers null instead.
     */
    suspend fun getMessage(messageEid: String): MessageModel

    /** New messages of the network as they reach the server. */
    fun messageUpdates(networkEid: String): Flow<MessageModel>

    /**
     * GroupRepository and UserRepository catch these throws and keep the cached group or user, or
     * None.
     */
    suspend fun getGroup(groupEid: String): GroupModel

    suspend fun getUser(userEid: String): UserModel

    /** The network, or null when the server does not know it. */
    suspend fun getNetwork(networkEid: String): NetworkResponse?

    /** The network's features as JSON, named as FeaturesResponse reads them. */
    suspend fun getFeatures(networkEid: String): String

    suspend fun getPronouns(networkEid: String?): PronounsResponse

    /** Permission names of what the signed-in user may post in the container. */
    suspend fun getPostableOptions(networkEid: String, containerEid: String): List<String>

    suspend fun pinMessage(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?): MessageModel

    suspend fun unpinMessage(networkEid: String, messageEid: String): MessageModel

    /**
     * These setters answer with the message after the change, ready to be put back into
     * MessageRepository.
     */
    suspend fun setLocked(messageEid: String, locked: Boolean): MessageModel

    suspend fun setSubscribed(messageEid: String, subscribed: Boolean): MessageModel

    suspend fun setCommentable(messageEid: String, commentable: Boolean): MessageModel

    suspend fun setReactable(messageEid: String, reactable: Boolean): MessageModel

    /**
     * reacted chooses between adding and taking back the user's reaction of reactionType.
     */
    suspend fun react(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType): MessageModel

    /**
     * Answers nothing: the caller already knows the eid to drop.
     */
    suspend fun deleteMessage(networkEid: String, messageEid: String)

    /** Copies a news message; the copy reaches [messageUpdates] too. */
    suspend fun duplicateNews(networkEid: String, messageEid: String): MessageModel

    suspend fun reportMessage(networkEid: String, messageEid: String, block: Boolean)

    suspend fun reportUser(networkEid: String, userEid: String, block: Boolean)

    suspend fun translate(messageEid: String): TranslationModel

    /**
     * The poll calls answer with the whole PollModel, so counts and hasUserVoted come from the
     * server.
     */
    suspend fun vote(pollEid: String, answerEid: String): PollModel

    suspend fun retractVote(pollEid: String): PollModel

    suspend fun endPoll(pollEid: String): PollModel

    /**
     * Answers with the whole event, its response and respondersCount as the server now holds them.
     */
    suspend fun respondToEvent(eventEid: String, response: HasEventModel.EventResponse): EventModel

    suspend fun setEventCancelled(eventEid: String, cancelled: Boolean): EventModel
}
