/*
 * Converts timeline domain items (updates, app updates, events, news and polls) and an optional
 * group into the UI tile models a timeline shows, plus a more compact form for pinned items. The
 * list entry point empties a shared cache and sends each item through the single-item map. That
 * map dispatches on the model's runtime type and stores each result under a key made of the model
 * and all the arguments. The list entry point then puts a group membership tile at the top when
 * the group's role and permissions call for one. The per-type mappers rely on CommonMappers for
 * bodies, interactions, pronouns and options, on StringProvider for bubble and pin texts, and on
 * DateUtil for relative times, while private helpers work out event dates, audience, reminder
 * state and poll answer ranking.
 */
package com.vallelix.ui.models.mappers

import android.content.Context
import com.vallelix.extensions.beautify
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.AcknowledgeableModel
import com.vallelix.module.data.model.domain.AppUpdateModel
import com.vallelix.module.data.model.domain.CommentableModel
import com.vallelix.module.data.model.domain.EditableModel
import com.vallelix.module.data.model.domain.EventModel
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.HasAuthorModel
import com.vallelix.module.data.model.domain.HasBubbleModel
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.HasPinModel
import com.vallelix.module.data.model.domain.HasRemindersModel
import com.vallelix.module.data.model.domain.HasStatusModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.module.data.model.domain.ReadersModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AudienceItem
import com.vallelix.ui.models.AuthorVisibleInfo
import com.vallelix.ui.models.Bubble
import com.vallelix.ui.models.EventDate
import com.vallelix.ui.models.EventLocation
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.GroupMembershipTileUiModel
import com.vallelix.ui.models.MembershipType
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PollAnswerUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.Reminder
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.pinning.PinnedNewsItemUiModel
import com.vallelix.ui.pinning.PinnedPollUiModel
import com.vallelix.ui.pinning.PinnedUpdateUiModel
import com.vallelix.ui.view.customView.SimpleDateView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.FeatureToggle
import com.vallelix.util.PermissionUtil
import com.vallelix.util.isSingleDay
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import nl.vallelix.str.R

/**
 * Holds no state except the item cache; the Context is used for resource strings and date
 * formatting in event and news tiles.
 */
class TimelineUiMessageMappers(
    private val context: Context,
    private val stringProvider: StringProvider,
    private val commonMappers: CommonMappers,
    private val dateUtil: DateUtil
) {

    /**
     * Keyed by MessageModel equality and the mapping arguments. Each list mapping empties it, so a
     * hit only reuses a Message built for the same arguments since the latest list mapping.
     */
    private val itemsCache = ConcurrentHashMap<List<Any?>, Message>()

    /**
     * True when the group grants "group_request_membership"; several branches of the membership
     * decision test it, alone or together with timeline viewing.
     */
    private fun canRequestMembership(model: GroupModel): Boolean {
        return model.hasPermission("group_request_membership")
    }

    private fun canViewTimeline(model: GroupModel): Boolean {
        return model.hasPermission("view_group_timeline")
    }

    /**
     * Decides which membership tile, if any, heads a group timeline, testing branches in order so
     * that role wins over permissions. Members and admins never get a tile, an invitee who may
     * request membership gets JOIN_GROUP, a "wannabee" always gets PENDING_MEMBERSHIP, and anyone
     * else who may request gets REQUEST_MEMBERSHIP. A user who can neither request nor view the
     * timeline gets NO_MEMBERSHIP, and one who can view but not request gets no tile. A null
     * endUserMetadata matches none of the role checks, so only the permission branches apply.
     */
    private fun mapToGroupMembershipTileUiModel(model: GroupModel): Message? {
        return when {
            model.endUserMetadata?.role == "member" -> null

            model.endUserMetadata?.role == "admin" -> null

            // An invitee without the request permission falls through to the later branches:
            // NO_MEMBERSHIP if it also cannot view the timeline, otherwise null.
            model.endUserMetadata?.role == "invitee" && canRequestMembership(model) ->
                groupMembershipTileUiModel(model, type = "JOIN_GROUP", canJoin = true)

            model.endUserMetadata?.role == "wannabee" ->
                groupMembershipTileUiModel(model, type = "PENDING_MEMBERSHIP", canJoin = false)

            canRequestMembership(model) ->
                groupMembershipTileUiModel(model, type = "REQUEST_MEMBERSHIP", canJoin = true)

            !canRequestMembership(model) && !canViewTimeline(model) ->
                groupMembershipTileUiModel(model, type = "NO_MEMBERSHIP", canJoin = false)

            else -> null
        }
    }

    /**
     * Looks up the MembershipType whose type string equals the given one; first throws
     * NoSuchElementException when no entry matches, so the strings passed by the membership
     * decision must stay in step with the enum.
     */
    private fun groupMembershipTileUiModel(model: GroupModel, type: String, canJoin: Boolean) =
        GroupMembershipTileUiModel(
            model.eid,
            model.groupType,
            canJoin,
            MembershipType.entries.first { it.type == type }
        )

    /**
     * Maps one timeline page, always in the short bubble form, and returns the item tiles in input
     * order with an optional membership tile in front.
     */
    fun map(
        items: List<MessageModel>,
        activeUserEid: String?,
        group: GroupModel?,
        featureToggleModel: FeatureToggleModel,
        networkResponse: NetworkResponse,
        pronouns: List<PronounsResponse.Options>?
    ): List<Message> {
        // Emptying the cache first drops every tile built before this call, so this page is mapped
        // afresh, while equal models with equal arguments within the page share one Message.
        itemsCache.clear()
        // Items of unsupported types map to null and are dropped by mapNotNull, and the remaining
        // items keep their relative order.
        val messages = items.mapNotNull {
            map(
                it,
                activeUserEid,
                shortBubble = true,
                featureToggleModel,
                networkResponse,
                pronouns
            )
        }.toMutableList()
        // The membership tile is inserted at index 0 so it sits above every item tile; with no
        // group, or when the decision yields null, the list is just the item tiles.
        group?.let { groupModel ->
            mapToGroupMembershipTileUiModel(groupModel)?.let {
                messages.add(0, it)
            }
        }
        return messages
    }

    /**
     * Builds the pinned section. Unlike map, it bypasses the cache, so each call rebuilds the
     * tiles with current relative times; the feature toggle model is used only for updates.
     */
    fun mapPinnedItems(
        items: List<MessageModel>,
        isExpanded: Boolean,
        activeUserEid: String?,
        featureToggleModel: FeatureToggleModel,
        networkResponse: NetworkResponse,
        pronouns: List<PronounsResponse.Options>?
    ): List<Message> {
        val messages = mutableListOf<Message>()

        // Only updates, news and polls produce pinned tiles; any other type yields null and is
        // skipped, and the remaining items keep their input order.
        items.forEach { item ->
            when (item) {
                is UpdateModel -> mapToPinnedUpdateUiModel(
                    item,
                    isExpanded,
                    activeUserEid,
                    featureToggleModel,
                    networkResponse,
                    pronouns
                )
                is NewsModel -> mapToPinnedNewsItemUiModel(
                    item,
                    isExpanded,
                    activeUserEid,
                    networkResponse,
                    pronouns
                )
                is PollModel -> mapToPinnedPollUiModel(
                    item,
                    isExpanded,
                    activeUserEid,
                    networkResponse,
                    pronouns
                )
                else -> null
            }?.let { messages.add(it) }
        }

        return messages
    }

    /**
     * Dispatches on the runtime type of model to the matching tile mapper, forwards the same
     * arguments, and records each result in itemsCache. Events receive the current time as now,
     * which decides whether the tile counts the event as not yet over.
     */
    fun map(
        model: MessageModel,
        activeUserEid: String? = null,
        shortBubble: Boolean = true,
        featureToggleModel: FeatureToggleModel,
        networkResponse: NetworkResponse,
        pronouns: List<PronounsResponse.Options>?
    ): Message? {
        // A hit skips mapping, so timeSince and status are those of the first call for an equal
        // model and arguments since the latest list mapping. Unknown model types return null and
        // are not cached.
        val key = listOf(model, activeUserEid, shortBubble, featureToggleModel, networkResponse, pronouns)
        // The key is a List, whose equals compares elements pairwise, so a hit needs every
        // argument to be equal, including the pronoun list, the toggle model and the network
        // response.
        return if (itemsCache.containsKey(key))
            itemsCache[key]
        else when (model) {
            is UpdateModel -> mapToUpdateTileUiModel(
                model,
                activeUserEid = activeUserEid,
                shortBubble = shortBubble,
                featureToggleModel = featureToggleModel,
                networkResponse = networkResponse,
                pronouns = pronouns
            ).also { itemsCache[key] = it }

            is AppUpdateModel -> mapToAppUpdateTileUiModel(
                model,
                activeUserEid = activeUserEid,
                shortBubble = shortBubble,
                featureToggle = featureToggleModel,
                networkInfo = networkResponse,
                pronouns = pronouns
            ).also { itemsCache[key] = it }

            is EventModel -> mapToEventTileUiModel(
                model,
                activeUserEid = activeUserEid,
                now = ZonedDateTime.now(),
                shortBubble = shortBubble,
                featureToggleModel = featureToggleModel,
                networkResponse = networkResponse,
                pronouns = pronouns
            ).also { itemsCache[key] = it }

            is NewsModel -> mapToNewsTileUiModel(
                model,
                activeUserEid = activeUserEid,
                shortBubble = shortBubble,
                featureToggleModel = featureToggleModel,
                networkInfo = networkResponse,
                pronouns = pronouns
            ).also { itemsCache[key] = it }

            is PollModel -> mapToPollTileUiModel(
                model,
                activeUserEid = activeUserEid,
                shortBubble = shortBubble,
                featureToggle = featureToggleModel,
                networkInfo = networkResponse,
                pronouns = pronouns
            ).also { itemsCache[key] = it }

            else -> null
        }
    }

    /**
     * Builds an event tile. shortBubble chooses the compact timeline form or the full form. The
     * short form gets a bubble text with pronoun, a plain body, the attender count as views and no
     * audience. The full form gets no bubble, an HTML body, null views and the complete audience
     * list.
     */
    fun mapToEventTileUiModel(
        model: EventModel,
        activeUserEid: String? = null,
        now: ZonedDateTime,
        shortBubble: Boolean = true,
        translation: TranslationModel? = null,
        featureToggleModel: FeatureToggleModel,
        networkResponse: NetworkResponse,
        pronouns: List<PronounsResponse.Options>?
    ) = with(model) {
        // Computed once so that the stored timestamp and the relative text from timeSince come
        // from the same value.
        val timestamp = commonMappers.timestamp(this)
        // Arguments are positional, so their order must match the EventTileUiModel constructor.
        // endDate.isAfter(now) uses the caller's now, while eventStatus reads the live clock. The
        // reminder is always wrapped as Enabled, with its active and settable flags coming from
        // the helpers below.
        EventTileUiModel(
            eid,
            true,
            restrictionState,
            if (shortBubble) {
                bubbleText(this, activeUserEid, networkResponse, pronouns)
            } else {
                null
            },
            title,
            eventLocation(),
            eventDate(),
            headerImage,
            eventStatus(),
            if (shortBubble) {
                commonMappers.body(this, false)
            } else {
                commonMappers.htmlBody(this)
            },
            commonMappers.interactions(this, featureToggleModel.separateCommentsAndReaction).copy(
                views = if (shortBubble) numAttenders() else null
            ),
            commonMappers.recipientsBadge(this),
            respondersCount,
            endDate.isAfter(now),
            if (shortBubble) emptyList() else eventAudience(),
            commonMappers.sortedDate(this),
            isSubscribed,
            permissions,
            authorEid,
            authorName?.fullName ?: "",
            authorState.toUiModel(),
            commonMappers.pronoun(this, pronouns, networkResponse),
            isExternalAuthor,
            FeatureToggle.Enabled(
                Reminder(isReminderActive(this, this), canSetReminder())
            ),
            translation?.let { commonMappers.translation(it) },
            commonMappers.options(this, networkResponse, featureToggleModel),
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            authorAvatar
        )
    }

    /**
     * Builds an app update tile. featureToggle and networkInfo may be null, and the "== true"
     * comparisons turn a null toggle into false for both formatting and separate comments.
     * markdownBody receives the inverse of shortBubble, and the bubble exists only in the short
     * form.
     */
    fun mapToAppUpdateTileUiModel(
        update: AppUpdateModel,
        translation: TranslationModel? = null,
        activeUserEid: String? = null,
        shortBubble: Boolean = true,
        featureToggle: FeatureToggleModel? = null,
        networkInfo: NetworkResponse? = null,
        pronouns: List<PronounsResponse.Options>?
    ) = with(update) {
        val timestamp = commonMappers.timestamp(this)
        AppUpdateTileUiModel(
            eid,
            true,
            restrictionState,
            commonMappers.markdownBody(
                this,
                !shortBubble,
                featureToggle = featureToggle?.timelineFormatting == true
            ),
            if (shortBubble) {
                bubble(this, activeUserEid)
            } else {
                null
            },
            commonMappers.interactions(
                this,
                featureToggle?.separateCommentsAndReaction == true
            ),
            commonMappers.recipientTitle(this),
            isPostingFailed,
            authorEid,
            authorAvatar,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            commonMappers.sortedDate(this),
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            commonMappers.attachments(this),
            isSubscribed,
            permissions,
            translation?.let { commonMappers.translation(it) },
            commonMappers.options(this, networkInfo, featureToggle)
        )
    }

    /**
     * Builds an update tile. It follows the app update tile, but with a required toggle model and
     * network response, and it adds author state, the external-author flag and a pin line.
     */
    fun mapToUpdateTileUiModel(
        update: UpdateModel,
        translation: TranslationModel? = null,
        activeUserEid: String? = null,
        shortBubble: Boolean = true,
        featureToggleModel: FeatureToggleModel,
        networkResponse: NetworkResponse,
        pronouns: List<PronounsResponse.Options>?
    ) = with(update) {
        val timestamp = commonMappers.timestamp(this)
        UpdateTileUiModel(
            eid,
            true,
            restrictionState,
            commonMappers.markdownBody(
                this,
                !shortBubble,
                featureToggle = featureToggleModel.timelineFormatting
            ),
            if (shortBubble) {
                bubble(this, activeUserEid)
            } else {
                null
            },
            commonMappers.interactions(
                this,
                featureToggleModel.separateCommentsAndReaction
            ),
            commonMappers.recipientTitle(this),
            isPostingFailed,
            authorEid,
            authorAvatar,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkResponse),
            authorState.toUiModel(),
            isExternalAuthor,
            commonMappers.sortedDate(this),
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            commonMappers.attachments(this),
            isSubscribed,
            permissions,
            translation?.let { commonMappers.translation(it) },
            pinner?.let {
                // The pin line stays null for unpinned updates; for pinned ones getPinString
                // receives the active user eid together with the pinner's eid and full name.
                stringProvider.getPinString(activeUserEid, it.eid, it.name.fullName, MessageModel.Type.UPDATE)
            },
            commonMappers.options(this, networkResponse, featureToggleModel)
        )
    }

    /**
     * Builds the pinned form of an update. Unlike the tile, it always calls getPinString, passing
     * a null eid and name when there is no pinner, and it carries isExpanded instead of a bubble
     * or interactions.
     */
    private fun mapToPinnedUpdateUiModel(
        item: UpdateModel,
        isExpanded: Boolean,
        activeUserEid: String?,
        featureToggle: FeatureToggleModel,
        networkInfo: NetworkResponse?,
        pronouns: List<PronounsResponse.Options>?
    ) = with(item) {
        val timestamp = commonMappers.timestamp(this)
        PinnedUpdateUiModel(
            eid,
            commonMappers.recipientTitle(this),
            permissions,
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            commonMappers.markdownBody(
                this,
                featureToggle = featureToggle.timelineFormatting
            ),
            authorAvatar,
            authorEid,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            stringProvider.getPinString(
                activeUserEid,
                pinner?.eid,
                pinner?.name?.fullName,
                MessageModel.Type.UPDATE
            ),
            isExpanded,
            commonMappers.attachments(this)
        )
    }

    /**
     * Builds a news tile. The second argument is whether status is PUBLISHED, where the other
     * tiles pass true. The short form gets a plain body, a bubble, the reader count as views and
     * no attachments; the full form gets an HTML body, no bubble, null views and attachments.
     */
    fun mapToNewsTileUiModel(
        model: NewsModel,
        activeUserEid: String? = null,
        shortBubble: Boolean = true,
        translation: TranslationModel? = null,
        featureToggleModel: FeatureToggleModel,
        networkInfo: NetworkResponse?,
        pronouns: List<PronounsResponse.Options>?
    ) = with(model) {
        val timestamp = commonMappers.timestamp(this)
        NewsTileUiModel(
            eid,
            status == HasStatusModel.Status.PUBLISHED,
            restrictionState,
            if (shortBubble) {
                commonMappers.body(this, false)
            } else {
                commonMappers.htmlBody(this)
            },
            title,
            headerImage,
            if (shortBubble) {
                bubble(this, activeUserEid)
            } else {
                null
            },
            commonMappers.interactions(
                this,
                featureToggleModel.separateCommentsAndReaction
            ).copy(views = if (shortBubble) numReaders.toString() else null),
            AuthorVisibleInfo(
                getAcknowledgedBy(model),
                getReadBy(model)
            ),
            commonMappers.recipientsBadge(this),
            numReaders,
            authorEid,
            authorAvatar,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            authorState.toUiModel(),
            isExternalAuthor,
            commonMappers.sortedDate(this),
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            isSubscribed,
            permissions,
            if (shortBubble) {
                emptyList()
            } else {
                if (!htmlBody.isNullOrEmpty()) {
                    // When the HTML body is non-empty the attachment list comes from
                    // videoAttachments; when it is null or empty, it comes from attachments.
                    commonMappers.videoAttachments(this)
                } else {
                    commonMappers.attachments(this)
                }
            },
            translation?.let { commonMappers.translation(it) },
            model.isAcknowledgedByUser,
            model.isAcknowledgeable,
            model.numAcknowledged,
            if (status == HasStatusModel.Status.SCHEDULED) {
                // Only SCHEDULED news gets the NEWS_SCHEDULED_FOR text, filled with publishAt
                // formatted through beautify; every other status gets null.
                context.getString(R.string.NEWS_SCHEDULED_FOR, publishAt?.toInstant()?.beautify(context, true))
            } else {
                null
            },
            pinner?.let {
                stringProvider.getPinString(activeUserEid, it.eid, it.name.fullName, MessageModel.Type.NEWS)
            },
            model.isDuplicated,
            model.originalAuthorName.orEmpty(),
            commonMappers.options(this, networkInfo, featureToggleModel)
        )
    }

    /**
     * Builds the pinned form of news, with the title, header image and recipients badge. The pin
     * line is always computed, as in the pinned update, and there is no body or interactions.
     */
    private fun mapToPinnedNewsItemUiModel(
        item: NewsModel,
        isExpanded: Boolean,
        activeUserEid: String?,
        networkInfo: NetworkResponse?,
        pronouns: List<PronounsResponse.Options>?
    ) = with(item) {
        val timestamp = commonMappers.timestamp(this)
        PinnedNewsItemUiModel(
            eid,
            title,
            headerImage,
            permissions,
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            authorAvatar,
            authorEid,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            stringProvider.getPinString(activeUserEid, pinner?.eid, pinner?.name?.fullName, MessageModel.Type.NEWS),
            commonMappers.recipientsBadge(this),
            isExpanded
        )
    }

    /**
     * Builds a poll tile. Voting is open only when permissions contain "vote", the poll is not
     * locked and it has not ended, and that flag is passed to every answer. Unlike event and news
     * tiles, views always shows numVotes whatever shortBubble is, and body receives the inverse of
     * shortBubble.
     */
    fun mapToPollTileUiModel(
        poll: PollModel,
        activeUserEid: String? = null,
        shortBubble: Boolean = true,
        featureToggle: FeatureToggleModel? = null,
        networkInfo: NetworkResponse? = null,
        pronouns: List<PronounsResponse.Options>?
    ) = with(poll) {
        val canVote = permissions.contains("vote")
        val isVotable = !restrictionState.isLocked && !isEnded && canVote
        val timestamp = commonMappers.timestamp(this)
        PollTileUiModel(
            eid,
            true,
            restrictionState,
            title,
            commonMappers.body(this, !shortBubble),
            if (shortBubble) {
                bubbleText(this, activeUserEid, networkInfo, pronouns)
            } else {
                null
            },
            commonMappers.interactions(this, featureToggle?.separateCommentsAndReaction == true).copy(
                views = numVotes.toString()
            ),
            commonMappers.recipientTitle(this),
            authorEid,
            authorAvatar,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            authorState.toUiModel(),
            isExternalAuthor,
            commonMappers.sortedDate(this),
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            isSubscribed,
            permissions,
            answers(isVotable),
            hasUserVoted,
            isEnded,
            canVote,
            pinnedFrom = pinner?.let {
                stringProvider.getPinString(activeUserEid, it.eid, it.name.fullName, MessageModel.Type.POLL)
            }
        )
    }

    /**
     * Builds the pinned form of a poll, with the same vote rules and answer ranking as the tile.
     * It sets hasOptions to false and options to an empty list, and borderVisible follows
     * isExpanded.
     */
    private fun mapToPinnedPollUiModel(
        poll: PollModel,
        isExpanded: Boolean,
        activeUserEid: String?,
        networkInfo: NetworkResponse?,
        pronouns: List<PronounsResponse.Options>?
    ) = with(poll) {
        val canVote = permissions.contains("vote")
        val isVotable = !restrictionState.isLocked && !isEnded && canVote
        val timestamp = commonMappers.timestamp(this)
        PinnedPollUiModel(
            commonMappers.recipientTitle(this),
            eid,
            permissions,
            timestamp,
            dateUtil.timeSince(timestamp),
            isEdited,
            commonMappers.sortedDate(this),
            commonMappers.body(this, false),
            authorAvatar,
            authorEid,
            authorName?.fullName ?: "",
            commonMappers.pronoun(this, pronouns, networkInfo),
            isEnded,
            hasUserVoted,
            canVote,
            answers(isVotable),
            pinInfo = stringProvider.getPinString(
                activeUserEid,
                pinner?.eid,
                pinner?.name?.fullName,
                MessageModel.Type.POLL
            ),
            hasOptions = false,
            title = title,
            borderVisible = isExpanded,
            options = emptyList()
        )
    }

    /**
     * Active only when the user answered ATTEND or MAYBE and at least one reminder exists. Any
     * other response, or an empty reminder list, makes it inactive, and the event tile passes the
     * same model for both parameters.
     */
    private fun isReminderActive(model: HasRemindersModel, event: HasEventModel) =
        (event.response == HasEventModel.EventResponse.ATTEND ||
            event.response == HasEventModel.EventResponse.MAYBE) && model.reminders.isNotEmpty()

    /**
     * Settable for the same two responses whether or not reminders exist yet, so an attending user
     * with no reminders sees an inactive reminder that can still be set.
     */
    private fun HasEventModel.canSetReminder(): Boolean =
        response == HasEventModel.EventResponse.ATTEND || response == HasEventModel.EventResponse.MAYBE

    /**
     * Returns null when the model has no bubble. Otherwise the author's full name, or an empty
     * string when it is missing, gets the resolved pronoun in parentheses, so name N with pronoun
     * P becomes "N (P)". That name goes to getBubbleString with the recent commenters and the
     * active user. Event and poll tiles use this.
     */
    private fun <T> bubbleText(
        model: T,
        activeUserEid: String?,
        networkInfo: NetworkResponse?,
        pronouns: List<PronounsResponse.Options>?
    ): CharSequence? where T : HasBubbleModel, T : HasAuthorModel, T : CommentableModel = with(model) {
        if (bubble != null) {
            val pronoun = commonMappers.pronoun(this, pronouns, networkInfo)
            val authorName = authorName?.fullName.orEmpty().let {
                if (pronoun != null) {
                    "$it ($pronoun)"
                } else {
                    it
                }
            }
            stringProvider.getBubbleString(
                bubble,
                authorName,
                recentCommenters,
                activeUserEid
            )
        } else {
            null
        }
    }

    /**
     * Does the same as bubbleText but without the pronoun, and wraps the string in Bubble; update,
     * app update and news tiles use this.
     */
    private fun <T> bubble(
        model: T,
        activeUserEid: String?
    ): Bubble? where T : HasBubbleModel, T : HasAuthorModel, T : CommentableModel, T : HasPinModel = with(model) {
        if (bubble != null) {
            stringProvider.getBubbleString(
                bubble,
                authorName?.fullName ?: "",
                recentCommenters,
                activeUserEid
            ).let { Bubble(it) }
        } else {
            null
        }
    }

    /**
     * Lists one user item per audience member, with that member's response. When the response
     * counts add up to more people than are listed, a Counter for the rest is appended. For
     * example, 3 listed users with 5 attending and 2 maybe sum to 7, so Counter(4) is added; when
     * the list is as long as the sum or longer, no counter is added.
     */
    private fun HasEventModel.eventAudience(): List<AudienceItem> {
        val audience = audience.map {
            AudienceItem.User(it.avatarUrl, it.meta?.response)
        }
        val numResponders = respondersCount.values.sum()

        return if (audience.size < numResponders) {
            audience + AudienceItem.Counter(numResponders - audience.size)
        } else {
            audience
        }
    }

    /**
     * A cancelled event shows no count; otherwise the ATTEND count is shown as text, with "0" when
     * the map has no ATTEND entry.
     */
    private fun HasEventModel.numAttenders(): String? = if (isCancelled) {
        null
    } else {
        respondersCount[HasEventModel.EventResponse.ATTEND]?.toString() ?: "0"
    }

    /**
     * The read-by text appears only with at least one reader and the "view_readers" permission,
     * and numReaders is passed as both arguments of getReadBy.
     */
    private fun getReadBy(model: ReadersModel): String? =
        model.let {
            val hasPermission = PermissionUtil.hasAnyPermissions(it.permissions, "view_readers")
            if (it.numReaders > 0 && hasPermission) {
                stringProvider.getReadBy(model.numReaders, model.numReaders)
            } else {
                null
            }
        }

    /**
     * Follows the same rule for acknowledgements: at least one acknowledgement and
     * "view_acknowledgers", with numAcknowledged passed twice.
     */
    private fun getAcknowledgedBy(model: AcknowledgeableModel): String? =
        model.let {
            val hasPermission = PermissionUtil.hasAnyPermissions(it.permissions, "view_acknowledgers")
            if (it.numAcknowledged > 0 && hasPermission) {
                stringProvider.getAcknowledgedBy(model.numAcknowledged, model.numAcknowledged)
            } else {
                null
            }
        }

    /**
     * A missing location name becomes an empty string, and isEdited is carried along with it.
     */
    private fun <T> T.eventLocation() where T : HasEventModel, T : EditableModel = EventLocation(
        location.name.orEmpty(),
        isEdited
    )

    /**
     * Month names use the short form in the device's default locale, and the day is the plain day
     * of month. Single-day events get one date plus a time text, while longer events get formatted
     * start and end dates.
     */
    private fun HasEventModel.eventDate(): EventDate {
        val monthStart = startDate.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        val dayStart = startDate.dayOfMonth.toString()
        return if (isSingleDay(startDate, endDate, isAllDay)) {
            EventDate.Simple(
                monthStart,
                dayStart,
                generateTimeString(startDate, endDate, isAllDay)
            )
        } else {
            // For all-day events the shown end moves back one day, so an all-day event whose
            // endDate falls on day 5 shows day 4 as its last day. This local shadows the property,
            // and for timed events it holds the same value.
            val endDate = if (isAllDay) endDate.minusDays(1) else endDate
            val monthEnd = endDate.month.getDisplayName(TextStyle.SHORT, Locale.getDefault())
            val dayEnd = endDate.dayOfMonth.toString()
            EventDate.Multi(
                SimpleDateView.formatMultiDate(context, monthStart, dayStart),
                SimpleDateView.formatMultiDate(context, monthEnd, dayEnd),
                generateTimeString(startDate, endDate, isAllDay)
            )
        }
    }

    /**
     * All-day events get the fixed all-day string, and their times are ignored. Other events have
     * both times formatted with DateUtil's 12- or 24-hour pattern in the system default zone,
     * which converts times stored with another offset to device time. getTimeRangeString then
     * joins the two times.
     */
    private fun generateTimeString(
        startDate: ZonedDateTime,
        endDate: ZonedDateTime,
        isAllDay: Boolean
    ): String {
        return if (isAllDay) {
            stringProvider.eventAllDayString
        } else {
            val formatter = DateTimeFormatter.ofPattern(dateUtil.timePattern12or24short)
                .withZone(ZoneId.systemDefault())
            val startTime = startDate.format(formatter)
            val endTime = endDate.format(formatter)
            stringProvider.getTimeRangeString(startTime, endTime)
        }
    }

    /**
     * Cancelled is tested first, so a cancelled event that has already ended still reads
     * Cancelled. An ended event is Past, and a running or future one is Active with the user's
     * response.
     */
    private fun HasEventModel.eventStatus(): EventTileUiModel.Status = when {
        isCancelled -> EventTileUiModel.Status.Cancelled
        // Compared with the current clock on every call, so a cached tile keeps the status it had
        // when it was mapped until the next list mapping empties the cache.
        endDate.isBefore(ZonedDateTime.now()) -> EventTileUiModel.Status.Past
        else -> EventTileUiModel.Status.Active(response)
    }

    /**
     * Returns one answer model per answer, in the poll's own order. Ranking applies only to ended
     * polls, so the answers of open polls are never marked as top.
     */
    private fun PollModel.answers(isVotable: Boolean): List<PollAnswerUiModel> {
        // Eids of the answers sharing the highest vote count of an ended poll
        val ranked = mutableListOf<String>()
        // Sorting by votes, highest first, and folding with the best count seen adds every answer
        // tied at the top and nothing after the first lower count. For votes 5, 5 and 3, the level
        // rises from 0 to 5 on the first answer and stays at 5 on the second, so both are ranked
        // and 3 is skipped. An answer with 0 votes is never ranked, so an ended poll with no votes
        // ranks none.
        if (isEnded) {
            answers
                .sortedByDescending { it.numVotes }
                .fold(0) { atLevel, answer ->
                    if (atLevel <= answer.numVotes && answer.numVotes != 0) {
                        ranked.add(answer.eid)
                        answer.numVotes
                    } else {
                        atLevel
                    }
                }
        }
        // Each answer is marked as top when its eid is in ranked, and it also gets the poll's eid,
        // isEnded and the shared isVotable flag.
        return answers.map { answer ->
            PollAnswerUiModel(
                answer.eid,
                this.eid,
                answer.title,
                answer.percentageVotes,
                ranked.contains(answer.eid),
                isEnded,
                isVotable,
                answer.hasUserVoted
            )
        }
    }
}
