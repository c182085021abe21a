/*
 * Stand-in for the app's server: an ApiService that keeps everything in memory (networks, users,
 * groups, messages and what the signed-in user did to them). This is not the real server; a run
 * seeds it with addNetwork / addUser / addGroup / addMessage / setFeatures / setPronouns /
 * setPostableOptions and signs a user in through sessionUserEid.
 */
package com.vallelix.stub

import com.google.gson.Gson
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.AppUpdateModel
import com.vallelix.module.data.model.domain.EventModel
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.HasAuthorModel
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageBase
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.PersonModel
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import java.time.LocalDateTime
import java.util.Date
import kotlin.math.roundToInt

class InMemoryServer : ApiService {
    private val lock = Any()
    private val gson = Gson()
    private val updates = MutableSharedFlow<MessageModel>(extraBufferCapacity = 1024)

    private val networks = mutableMapOf<String, NetworkResponse>()
    private val users = mutableMapOf<String, UserModel>()
    private val groups = mutableMapOf<String, GroupModel>()
    private val messages = LinkedHashMap<String, MessageModel>()
    private val pronouns = mutableListOf<PronounsResponse.Options>()
    private val featuresByNetwork = mutableMapOf<String, Map<String, Boolean>>()
    private val postableOptions = mutableMapOf<Pair<String, String>, List<String>>()
    private val reportedMessages = mutableSetOf<String>()
    private val blockedMessages = mutableSetOf<String>()
    private val reportedUsers = mutableSetOf<String>()
    private val blockedUsers = mutableSetOf<String>()

    // What each user did, by message eid then user eid.
    private val reactionsBy = mutableMapOf<String, MutableMap<String, ReactableModel.ReactionType>>()
    private val votesBy = mutableMapOf<String, MutableMap<String, String>>()
    private val responsesBy = mutableMapOf<String, MutableMap<String, HasEventModel.EventResponse>>()

    // Messages seeded while nobody was signed in: their per-user fields go to the next user who signs in.
    private val unclaimed = mutableSetOf<String>()
    private var session: String? = null

    /**
     * Eid of the signed-in user (null: nobody). The per-user fields of a seeded message (userReaction,
     * the answer with hasUserVoted, the event response) count as this user's, or as those of the next
     * user to sign in when the message is seeded while nobody is signed in.
     */
    var sessionUserEid: String?
        get() = synchronized(lock) { session }
        set(value) {
            synchronized(lock) {
                session = value
                if (value != null) {
                    unclaimed.mapNotNull { messages[it] }.forEach { claim(it, value) }
                    unclaimed.clear()
                }
            }
        }

    // ---- Seeding ----

    fun addNetwork(network: NetworkResponse) = synchronized(lock) { networks[network.eid] = network }

    fun addUser(user: UserModel) = synchronized(lock) { users[user.eid] = user }

    fun addGroup(group: GroupModel) = synchronized(lock) { groups[group.eid] = group }

    /** Stores (or replaces) the message and emits it on [messageUpdates] of its network. */
    fun addMessage(message: MessageModel) {
        synchronized(lock) {
            forget(message.eid)
            messages[message.eid] = message
            val user = session
            if (user != null) claim(message, user) else unclaimed.add(message.eid)
            updates.tryEmit(message)
        }
    }

    /** Features keyed by FeaturesResponse's JSON names, e.g. "news_resharing_mobile". */
    fun setFeatures(networkEid: String, features: Map<String, Boolean>) =
        synchronized(lock) { featuresByNetwork[networkEid] = features.toMap() }

    fun setPronouns(list: List<PronounsResponse.Options>) {
        synchronized(lock) {
            pronouns.clear()
            pronouns.addAll(list)
        }
    }

    fun setPostableOptions(networkEid: String, containerEid: String, options: List<String>) =
        synchronized(lock) { postableOptions[networkEid to containerEid] = options.toList() }

    // ---- Reading ----

    override suspend fun getTimeline(
        containerEid: String, byAuthor: Boolean, sorting: FeedSorting, before: Date?, limit: Int,
    ): List<MessageModel> =
        synchronized(lock) {
            val inTimeline = timelineFilter(containerEid, byAuthor)
            val key: (MessageModel) -> Date = when (sorting) {
                FeedSorting.ACTIVITY -> MessageModel::lastActivityAt
                FeedSorting.NEWEST -> MessageModel::createdAt
            }
            messages.values.asSequence()
                .filter { inTimeline(it) && isVisible(it) && (before == null || key(it).before(before)) }
                .sortedByDescending { key(it) }
                .take(limit)
                .map { present(it) }
                .toList()
        }

    override suspend fun getPinnedMessages(networkEid: String, groupEid: String?): List<MessageModel> = synchronized(lock) {
        messages.values
            .filter { m ->
                m.pinner != null && isVisible(m) &&
                    (if (groupEid != null) m.containerEid == groupEid else m.networkEid == networkEid && m.containerEid == networkEid)
            }
            .map { present(it) }
    }

    override suspend fun getMessage(messageEid: String): MessageModel = synchronized(lock) { present(find(messageEid)) }

    override fun messageUpdates(networkEid: String): Flow<MessageModel> =
        updates.filter { it.networkEid == networkEid && synchronized(lock) { isVisible(it) } }

    override suspend fun getGroup(groupEid: String): GroupModel =
        synchronized(lock) { groups[groupEid] } ?: throw NoSuchElementException("unknown group $groupEid")

    override suspend fun getUser(userEid: String): UserModel =
        synchronized(lock) { users[userEid] } ?: throw NoSuchElementException("unknown user $userEid")

    override suspend fun getNetwork(networkEid: String): NetworkResponse? = synchronized(lock) { networks[networkEid] }

    override suspend fun getFeatures(networkEid: String): String =
        synchronized(lock) { featuresByNetwork[networkEid] }?.let { gson.toJson(it) } ?: "{}"

    override suspend fun getPronouns(networkEid: String?): PronounsResponse = synchronized(lock) { PronounsResponse(pronouns.toList()) }

    override suspend fun getPostableOptions(networkEid: String, containerEid: String): List<String> = synchronized(lock) {
        if (networkEid !in networks) throw NoSuchElementException("unknown network $networkEid")
        postableOptions[networkEid to containerEid] ?: emptyList()
    }

    override suspend fun translate(messageEid: String): TranslationModel = synchronized(lock) {
        val message = find(messageEid)
        TranslationModel(messageEid, "[translated] " + message.body, "en")
    }

    // ---- Changing messages ----

    /** No end time is kept: the message stays pinned until unpinned. */
    override suspend fun pinMessage(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?): MessageModel =
        update(messageEid) { m ->
            val user = sessionUser()
            m.withBase { it.copy(pinner = PersonModel(user.eid, user.name)) }
        }

    override suspend fun unpinMessage(networkEid: String, messageEid: String): MessageModel =
        update(messageEid) { m -> m.withBase { it.copy(pinner = null) } }

    override suspend fun setLocked(messageEid: String, locked: Boolean): MessageModel =
        update(messageEid) { m -> m.withBase { it.copy(restrictionState = it.restrictionState.copy(isLocked = locked)) } }

    override suspend fun setSubscribed(messageEid: String, subscribed: Boolean): MessageModel =
        update(messageEid) { m -> m.withBase { it.copy(isSubscribed = subscribed) } }

    override suspend fun setCommentable(messageEid: String, commentable: Boolean): MessageModel =
        update(messageEid) { m -> m.withBase { it.copy(restrictionState = it.restrictionState.copy(isCommentable = commentable)) } }

    override suspend fun setReactable(messageEid: String, reactable: Boolean): MessageModel =
        update(messageEid) { m -> m.withBase { it.copy(restrictionState = it.restrictionState.copy(isReactable = reactable)) } }

    override suspend fun react(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType): MessageModel =
        update(messageEid) { m ->
            check(m.restrictionState.isReactable) { "reactions are disabled on $messageEid" }
            val user = requireSession()
            val byUser = reactionsBy.getOrPut(messageEid) { mutableMapOf() }
            val counts = m.reactions.toMutableMap()
            byUser[user]?.let { counts.bump(it, -1) }
            if (reacted) {
                counts.bump(reactionType, 1)
                byUser[user] = reactionType
            } else {
                byUser.remove(user)
            }
            m.withBase { it.copy(reactions = counts, userReaction = byUser[user]) }
        }

    override suspend fun deleteMessage(networkEid: String, messageEid: String) {
        synchronized(lock) {
            messages.remove(messageEid) ?: throw NoSuchElementException("unknown message $messageEid")
            forget(messageEid)
        }
    }

    override suspend fun duplicateNews(networkEid: String, messageEid: String): MessageModel = synchronized(lock) {
        val news = find(messageEid) as? NewsModel ?: throw IllegalArgumentException("$messageEid is not a news message")
        val author = sessionUser()
        val now = Date()
        var n = 1
        while ("$messageEid-copy-$n" in messages) n++
        val copy = news.copy(
            base = news.base.copy(
                eid = "$messageEid-copy-$n", createdAt = now, lastActivityAt = now,
                authorEid = author.eid, authorName = author.name, authorAvatar = "", authorPronounEid = author.pronounEid,
                authorState = HasAuthorModel.AuthorState.ACTIVE, isExternalAuthor = false,
                pinner = null, bubble = null, numComments = 0, recentCommenters = emptyList(), isEdited = false,
                reactions = emptyMap(), userReaction = null,
            ),
            numReaders = 0, numAcknowledged = 0, isAcknowledgedByUser = false,
            isDuplicated = true, originalAuthorName = news.originalAuthorName ?: news.authorName?.fullName,
        )
        messages[copy.eid] = copy
        updates.tryEmit(copy)
        present(copy)
    }

    override suspend fun reportMessage(networkEid: String, messageEid: String, block: Boolean) {
        synchronized(lock) {
            find(messageEid)
            if (block) blockedMessages.add(messageEid)
            reportedMessages.add(messageEid)
        }
    }

    override suspend fun reportUser(networkEid: String, userEid: String, block: Boolean) {
        synchronized(lock) {
            if (userEid !in users) throw NoSuchElementException("unknown user $userEid")
            if (block) blockedUsers.add(userEid)
            reportedUsers.add(userEid)
        }
    }

    // ---- Polls and events ----

    override suspend fun vote(pollEid: String, answerEid: String): PollModel = synchronized(lock) {
        val poll = openPoll(pollEid)
        require(poll.answers.any { it.eid == answerEid }) { "poll $pollEid has no answer $answerEid" }
        val user = requireSession()
        val previous = votesBy.getOrPut(pollEid) { mutableMapOf() }.put(user, answerEid)
        store(poll.moveVote(from = previous, to = answerEid))
    }

    override suspend fun retractVote(pollEid: String): PollModel = synchronized(lock) {
        val poll = openPoll(pollEid)
        val user = requireSession()
        val previous = votesBy[pollEid]?.remove(user)
        store(poll.moveVote(from = previous, to = null))
    }

    override suspend fun endPoll(pollEid: String): PollModel = synchronized(lock) { store(findPoll(pollEid).copy(isEnded = true)) }

    override suspend fun respondToEvent(eventEid: String, response: HasEventModel.EventResponse): EventModel = synchronized(lock) {
        val event = findEvent(eventEid)
        check(!event.isCancelled) { "event $eventEid is cancelled" }
        val user = requireSession()
        val previous = responsesBy.getOrPut(eventEid) { mutableMapOf() }.put(user, response)
        val counts = event.respondersCount.toMutableMap()
        previous?.let { counts.bump(it, -1) }
        counts.bump(response, 1)
        store(event.copy(respondersCount = counts, response = response))
    }

    override suspend fun setEventCancelled(eventEid: String, cancelled: Boolean): EventModel =
        synchronized(lock) { store(findEvent(eventEid).copy(isCancelled = cancelled)) }

    // ---- Helpers (all called with the lock held) ----

    private fun find(messageEid: String): MessageModel =
        messages[messageEid] ?: throw NoSuchElementException("unknown message $messageEid")

    private fun findPoll(eid: String): PollModel = find(eid) as? PollModel ?: throw IllegalArgumentException("$eid is not a poll")

    private fun openPoll(eid: String): PollModel = findPoll(eid).also { check(!it.isEnded) { "poll $eid has ended" } }

    private fun findEvent(eid: String): EventModel = find(eid) as? EventModel ?: throw IllegalArgumentException("$eid is not an event")

    private fun requireSession(): String = session ?: throw IllegalStateException("nobody is signed in")

    private fun sessionUser(): UserModel = requireSession().let { users[it] ?: throw NoSuchElementException("unknown user $it") }

    private fun update(messageEid: String, change: (MessageModel) -> MessageModel): MessageModel =
        synchronized(lock) { store(change(find(messageEid))) }

    private fun <T : MessageModel> store(message: T): T {
        messages[message.eid] = message
        return present(message)
    }

    /** Whether the signed-in user sees [m]: not blocked, by no blocked user, in no group they may not read. */
    private fun isVisible(m: MessageModel): Boolean =
        m.eid !in blockedMessages && m.authorEid.let { it == null || it !in blockedUsers } &&
            groups[m.containerEid]?.canReadMessages != false

    private fun timelineFilter(containerEid: String, byAuthor: Boolean): (MessageModel) -> Boolean {
        if (byAuthor) return { it.authorEid == containerEid }
        if (containerEid in groups) return { it.containerEid == containerEid }
        for (networkEid in networks.keys) for (filter in FeedFilter.entries) {
            if (FeedFilter.getTimelineContainerId(filter, networkEid) == containerEid) {
                return { it.networkEid == networkEid && it.type in filter.types }
            }
        }
        throw NoSuchElementException("unknown container $containerEid")
    }

    /** Records the per-user fields of a seeded message as [userEid]'s. */
    private fun claim(m: MessageModel, userEid: String) {
        m.userReaction?.let { reactionsBy.getOrPut(m.eid) { mutableMapOf() }[userEid] = it }
        if (m is PollModel) m.answers.firstOrNull { it.hasUserVoted }?.let { votesBy.getOrPut(m.eid) { mutableMapOf() }[userEid] = it.eid }
        if (m is EventModel) m.response?.let { responsesBy.getOrPut(m.eid) { mutableMapOf() }[userEid] = it }
    }

    private fun forget(eid: String) {
        reactionsBy.remove(eid)
        votesBy.remove(eid)
        responsesBy.remove(eid)
        unclaimed.remove(eid)
    }

    /** The message as the signed-in user sees it: their reaction, vote and event response. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : MessageModel> present(m: T): T {
        if (m.eid in unclaimed) return m
        val user = session
        val shown = m.withBase { it.copy(userReaction = user?.let { u -> reactionsBy[m.eid]?.get(u) }) }
        return when (shown) {
            is PollModel -> {
                val vote = user?.let { votesBy[m.eid]?.get(it) }
                shown.copy(hasUserVoted = vote != null, answers = shown.answers.map { it.copy(hasUserVoted = it.eid == vote) })
            }
            is EventModel -> shown.copy(response = user?.let { responsesBy[m.eid]?.get(it) })
            else -> shown
        } as T
    }

    /** Moves one vote from answer [from] to answer [to] (either may be null) and recomputes the totals. */
    private fun PollModel.moveVote(from: String?, to: String?): PollModel {
        val counted = answers.map {
            val delta = (if (it.eid == to) 1 else 0) - (if (it.eid == from) 1 else 0)
            it.copy(numVotes = maxOf(0, it.numVotes + delta))
        }
        val total = counted.sumOf { it.numVotes }
        return copy(
            answers = counted.map {
                it.copy(
                    percentageVotes = if (total == 0) 0 else (100.0 * it.numVotes / total).roundToInt(),
                    hasUserVoted = it.eid == to,
                )
            },
            numVotes = total,
            hasUserVoted = to != null,
        )
    }

    private fun <K> MutableMap<K, Int>.bump(key: K, delta: Int) {
        val n = (this[key] ?: 0) + delta
        if (n > 0) this[key] = n else remove(key)
    }

    private fun MessageModel.withBase(f: (MessageBase) -> MessageBase): MessageModel = when (this) {
        is UpdateModel -> copy(base = f(base))
        is AppUpdateModel -> copy(base = f(base))
        is NewsModel -> copy(base = f(base))
        is PollModel -> copy(base = f(base))
        is EventModel -> copy(base = f(base))
        is MessageBase -> f(this)
        else -> throw IllegalArgumentException("unknown kind of message ${this::class.simpleName}")
    }
}
