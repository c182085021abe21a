/*
 * Defines each message kind as a data class that wraps a MessageBase and delegates every
 * MessageModel member to it with by base. Shared fields therefore change only through copy(base =
 * base.copy(...)), and each kind's own fields sit beside base. Groups, users, translations and the
 * list of message options live here too.
 */
package com.vallelix.module.data.model.domain

import com.vallelix.util.PermissionUtil
import java.time.ZonedDateTime
import java.util.Date

data class UpdateModel(val base: MessageBase) : MessageModel by base

data class AppUpdateModel(val base: MessageBase) : MessageModel by base

/**
 * The permissions that ReadersModel and AcknowledgeableModel require come from base through the
 * MessageModel delegation, as the class declares none of its own.
 */
data class NewsModel(
    val base: MessageBase,
    val title: String,
    val headerImage: String? = null,
    val htmlBody: String? = null,
    override val status: HasStatusModel.Status = HasStatusModel.Status.PUBLISHED,
    val publishAt: Date? = null,
    override val numReaders: Int = 0,
    override val numAcknowledged: Int = 0,
    override val isAcknowledgedByUser: Boolean = false,
    override val isAcknowledgeable: Boolean = false,
    val isDuplicated: Boolean = false,
    val originalAuthorName: String? = null,
) : MessageModel by base, HasStatusModel, ReadersModel, AcknowledgeableModel

/**
 * numVotes defaults to the sum over answers, e.g. answers with 3 and 5 votes give 8; copy(answers
 * = ...) keeps the old numVotes unless it is passed too.
 */
data class PollModel(
    val base: MessageBase,
    val title: String,
    val answers: List<AnswerModel>,
    val isEnded: Boolean = false,
    val hasUserVoted: Boolean = false,
    val numVotes: Int = answers.sumOf { it.numVotes },
) : MessageModel by base

data class AnswerModel(
    val eid: String,
    val title: String,
    val numVotes: Int = 0,
    val percentageVotes: Int = 0,
    val hasUserVoted: Boolean = false,
)

/**
 * startDate and endDate carry their zone, unlike the java.util.Date fields of base.
 */
data class EventModel(
    val base: MessageBase,
    val title: String,
    override val location: HasEventModel.Location,
    override val startDate: ZonedDateTime,
    override val endDate: ZonedDateTime,
    override val isAllDay: Boolean = false,
    val headerImage: String? = null,
    override val response: HasEventModel.EventResponse? = null,
    override val respondersCount: Map<HasEventModel.EventResponse, Int> = emptyMap(),
    override val audience: List<HasEventModel.Audience> = emptyList(),
    override val isCancelled: Boolean = false,
    override val reminders: List<Int> = emptyList(),
) : MessageModel by base, HasEventModel, HasRemindersModel

interface HasEventModel {
    val location: Location
    val startDate: ZonedDateTime
    val endDate: ZonedDateTime
    val isAllDay: Boolean
    val response: EventResponse?
    val respondersCount: Map<EventResponse, Int>
    val audience: List<Audience>
    val isCancelled: Boolean

    enum class EventResponse { ATTEND, MAYBE, DECLINE }

    data class Location(val name: String?)

    data class Audience(val eid: String, val avatarUrl: String, val meta: Meta?) {
        data class Meta(val response: EventResponse?)
    }
}

data class GroupModel(
    val eid: String,
    val name: String,
    val groupType: String,
    /** Comma-separated permissions of the signed-in user in this group. */
    val permissions: String,
    val endUserMetadata: EndUserMetadata? = null,
    val isPinnedMessagesAllowed: Boolean = false,
) {
    /**
     * True only when hasPermission finds view_group_timeline in the group's permissions.
     */
    val canReadMessages: Boolean get() = hasPermission("view_group_timeline")

    fun hasPermission(permission: String) = PermissionUtil.hasAnyPermissions(permissions, permission)

    /** role: member, admin, invitee or wannabee. */
    data class EndUserMetadata(val role: String)
}

data class UserModel(
    val eid: String,
    val name: NameModel,
    val readMessages: Boolean = true,
    val pronounEid: String? = null,
)

/**
 * Stored under messageEid by MessageTranslationRepository.
 */
data class TranslationModel(val messageEid: String, val text: String, val language: String)

enum class OptionType {
    EDIT, DELETE, PIN, UNPIN, LOCK, UNLOCK, SUBSCRIBE, UNSUBSCRIBE, ENABLE_COMMENTS, DISABLE_COMMENTS,
    ENABLE_REACTIONS, DISABLE_REACTIONS, DUPLICATE, TRANSLATE, REPORT_MESSAGE, REPORT_USER, BLOCK_MESSAGE, BLOCK_USER
}
