/*
 * Holds the small immutable value types that tile models are built from. They carry mapped domain
 * data, so binders need no domain models apart from the reaction-type and event-response types
 * referenced here.
 */
package com.vallelix.ui.models

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.ReactableModel

/**
 * A CharSequence rather than a String, so the style spans from the markdown and HTML mappers reach
 * the view.
 */
data class Body(val text: CharSequence)

data class Bubble(val text: CharSequence)

data class RecipientTitle(val text: String)

data class RecipientsBadge(val count: Int)

data class Translation(val text: String, val language: String)

/**
 * counts maps each reaction type to its total. userReaction is the current user's own reaction, or
 * null when there is none.
 */
data class Reactions(
    val counts: Map<ReactableModel.ReactionType, Int>,
    val userReaction: ReactableModel.ReactionType?
)

/**
 * The interaction bar of a tile. views is whatever count a tile shows next to comments and
 * reactions (attenders, readers or votes), or null for none.
 */
data class TimelineInteractions(
    val reactions: Reactions,
    val numComments: Int,
    val isCommentable: Boolean,
    val isReactable: Boolean,
    val views: String? = null
)

/**
 * Built from the domain author state by valueOf(name), so these constant names must match the
 * domain ones exactly.
 */
enum class AuthorState { ACTIVE, DEACTIVATED, DELETED }

sealed class AudienceItem {
    data class User(
        val avatarUrl: String,
        val response: HasEventModel.EventResponse?
    ) : AudienceItem()

    /** The responders not shown as avatars. */
    data class Counter(val count: Int) : AudienceItem()
}

data class Reminder(val isActive: Boolean, val canSet: Boolean)

data class EventLocation(val name: String, val isEdited: Boolean)

/**
 * Simple is one day. Multi holds preformatted start and end texts, which can be built with
 * SimpleDateView.formatMultiDate.
 */
sealed class EventDate {
    data class Simple(val month: String, val day: String, val time: String) : EventDate()
    data class Multi(val start: String, val end: String, val time: String) : EventDate()
}

data class AuthorVisibleInfo(val acknowledgedBy: String?, val readBy: String?)

data class PollAnswerUiModel(
    val eid: String,
    val pollEid: String,
    val title: String,
    val percentage: Int,
    val isRanked: Boolean,
    val isEnded: Boolean,
    val isVotable: Boolean,
    val hasUserVoted: Boolean
)

/**
 * CommonMappers.attachments picks the subtype by MIME prefix: image/ gives Image, video/ gives
 * Video, anything else gives File.
 */
sealed class AttachmentUiModel {
    data class File(val name: String, val url: String, val mimeType: String) : AttachmentUiModel()
    data class Image(val url: String) : AttachmentUiModel()
    data class Video(val url: String) : AttachmentUiModel()
}

/**
 * Each constant's type string equals its own name.
 */
enum class MembershipType(val type: String) {
    JOIN_GROUP("JOIN_GROUP"),
    PENDING_MEMBERSHIP("PENDING_MEMBERSHIP"),
    REQUEST_MEMBERSHIP("REQUEST_MEMBERSHIP"),
    NO_MEMBERSHIP("NO_MEMBERSHIP")
}
