/*
 * Defines the shape of a timeline message as a stack of small capability interfaces, which
 * MessageModel joins and MessageBase implements with defaults. The message kinds in Models.kt
 * delegate MessageModel to a MessageBase, while extras such as status, readers or reminders come
 * from the standalone interfaces at the bottom.
 */
package com.vallelix.module.data.model.domain

import java.util.Date

/**
 * A timeline message as the app keeps it. Every kind of message wraps a [MessageBase] with the
 * fields all kinds share and adds its own.
 */
interface MessageModel : HasPermissionsModel, HasAuthorModel, HasBubbleModel, CommentableModel, HasPinModel,
    EditableModel, RestrictableModel, ReactableModel {
    /**
     * Key under which MessageRepository, PinnedMessagesRepository and TimelineRepository store and
     * look up the message.
     */
    val eid: String
    val type: Type
    val networkEid: String

    /** The network eid for a network-wide post, else the group it was posted in. */
    val containerEid: String
    val body: String
    val createdAt: Date
    val lastActivityAt: Date
    val isSubscribed: Boolean
    val isPostingFailed: Boolean
    val attachments: List<AttachmentModel>
    val recipients: List<String>

    /**
     * FeedFilter maps each of its filters to a set of these; ALL_POSTS takes every entry, so a new
     * type joins it without further changes.
     */
    enum class Type { UPDATE, APP_UPDATE, NEWS, POLL, EVENT }
}

/**
 * Only the first eight parameters lack defaults; lastActivityAt defaults to createdAt, so a
 * message built at 10:00 with no activity given reports 10:00 for both.
 */
data class MessageBase(
    override val eid: String,
    override val type: MessageModel.Type,
    override val networkEid: String,
    override val containerEid: String,
    override val body: String,
    override val authorEid: String?,
    override val authorName: NameModel?,
    override val createdAt: Date,
    override val lastActivityAt: Date = createdAt,
    override val permissions: String = "",
    override val authorAvatar: String = "",
    override val authorState: HasAuthorModel.AuthorState = HasAuthorModel.AuthorState.ACTIVE,
    override val isExternalAuthor: Boolean = false,
    override val authorPronounEid: String? = null,
    override val bubble: HasBubbleModel.BubbleType? = null,
    override val numComments: Int = 0,
    override val recentCommenters: List<PersonModel> = emptyList(),
    override val pinner: PersonModel? = null,
    override val isEdited: Boolean = false,
    override val restrictionState: RestrictableModel.State = RestrictableModel.State(),
    override val reactions: Map<ReactableModel.ReactionType, Int> = emptyMap(),
    override val userReaction: ReactableModel.ReactionType? = null,
    override val isSubscribed: Boolean = false,
    override val isPostingFailed: Boolean = false,
    override val attachments: List<AttachmentModel> = emptyList(),
    override val recipients: List<String> = emptyList(),
) : MessageModel

data class NameModel(val fullName: String)

data class PersonModel(val eid: String, val name: NameModel)

data class AttachmentModel(val name: String, val url: String, val mimeType: String)

interface HasPermissionsModel {
    /** Comma-separated permission names. */
    val permissions: String
}

/**
 * authorEid may be null; MessageRepository.removeByAuthor keeps such messages, because null never
 * equals the non-null user eid it compares against.
 */
interface HasAuthorModel {
    val authorEid: String?
    val authorName: NameModel?
    val authorAvatar: String
    val authorState: AuthorState
    val isExternalAuthor: Boolean
    val authorPronounEid: String?

    enum class AuthorState { ACTIVE, DEACTIVATED, DELETED }
}

interface HasBubbleModel {
    val bubble: BubbleType?

    enum class BubbleType { POSTED, COMMENTED, REACTED }
}

interface CommentableModel {
    val numComments: Int
    val recentCommenters: List<PersonModel>
}

interface HasPinModel {
    val pinner: PersonModel?
}

interface EditableModel {
    val isEdited: Boolean
}

interface RestrictableModel {
    val restrictionState: State

    /**
     * The defaults describe an unlocked message that takes comments and reactions.
     */
    data class State(val isLocked: Boolean = false, val isCommentable: Boolean = true, val isReactable: Boolean = true)
}

interface ReactableModel {
    val reactions: Map<ReactionType, Int>
    val userReaction: ReactionType?

    enum class ReactionType { LIKE, LOVE, CELEBRATE, FUNNY }
}

interface HasStatusModel {
    val status: Status

    enum class Status { PUBLISHED, SCHEDULED }
}

interface ReadersModel : HasPermissionsModel {
    val numReaders: Int
}

interface AcknowledgeableModel : HasPermissionsModel {
    val numAcknowledged: Int
    val isAcknowledgedByUser: Boolean
    val isAcknowledgeable: Boolean
}

interface HasRemindersModel {
    /** Minutes before the start. */
    val reminders: List<Int>
}
