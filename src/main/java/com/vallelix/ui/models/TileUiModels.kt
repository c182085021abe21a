/*
 * Defines the immutable tile states the timeline renders for updates, app updates, news, polls and
 * the group tile for non-members. Each tile implements only the capability interfaces from Message
 * whose fields it has, so a binder reads it by interface. type and reactions are body properties,
 * not constructor parameters, so they are left out of equals, hashCode, toString and the component
 * functions. copy() cannot set them: it calls the primary constructor, which derives them again
 * from the class and from interactions.
 */
package com.vallelix.ui.models

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.RestrictableModel
import java.util.Date

/**
 * Tile state for an update. As in EventTileUiModel, type is fixed in the body and reactions is
 * taken from interactions, so copy() cannot make them disagree.
 */
data class UpdateTileUiModel(
    override val eid: String,
    override val hasOptions: Boolean,
    override val restrictionState: RestrictableModel.State,
    override val body: Body,
    val bubble: Bubble?,
    val interactions: TimelineInteractions,
    override val recipientTitle: RecipientTitle?,
    val isPostingFailed: Boolean,
    override val authorEid: String?,
    override val authorAvatar: String,
    override val authorName: String,
    override val pronoun: String?,
    override val authorState: AuthorState,
    override val isExternalAuthor: Boolean,
    override val sortedDate: Date,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    val attachments: List<AttachmentUiModel>,
    override val isSubscribed: Boolean,
    override val permissions: String,
    override val translation: Translation?,
    override val pinInfo: CharSequence?,
    override val options: List<OptionType>
) : Reactable, Commentable, HasDate, HasOptions, Subscribable, Restrictable,
    HasAuthor, HasUserAuthor, HasBody, Translatable, HasAuthorPronoun, HasEmbeddedOptions,
    HasTimestamp, HasAvatar, HasRecipientTitle, HasPinner {

    /**
     * Fixed for the class. Because it is declared in the body, copy() cannot change it and equals
     * ignores it. This does no harm, since the value never varies within the class.
     */
    override val type: MessageModel.Type = MessageModel.Type.UPDATE
    /**
     * Computed once at construction. A copy with new interactions runs this initializer again, so
     * the value follows interactions.reactions. Equality still covers it through interactions.
     */
    override val reactions: Reactions = interactions.reactions
}

/**
 * Tile state for an update posted by an app. It carries no author state and cannot be pinned.
 */
data class AppUpdateTileUiModel(
    override val eid: String,
    override val hasOptions: Boolean,
    override val restrictionState: RestrictableModel.State,
    override val body: Body,
    val bubble: Bubble?,
    val interactions: TimelineInteractions,
    override val recipientTitle: RecipientTitle?,
    val isPostingFailed: Boolean,
    override val authorEid: String?,
    override val authorAvatar: String,
    override val authorName: String,
    override val pronoun: String?,
    override val sortedDate: Date,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    val attachments: List<AttachmentUiModel>,
    override val isSubscribed: Boolean,
    override val permissions: String,
    override val translation: Translation?,
    override val options: List<OptionType>
) : Reactable, Commentable, HasDate, HasOptions, Subscribable, Restrictable,
    HasAuthor, HasBody, Translatable, HasAuthorPronoun, HasEmbeddedOptions,
    HasTimestamp, HasAvatar, HasRecipientTitle {

    /**
     * Same body-property rule as UpdateTileUiModel, with the app-update type.
     */
    override val type: MessageModel.Type = MessageModel.Type.APP_UPDATE
    /**
     * Derived from interactions, so it always matches the reaction counts the interaction bar
     * shows.
     */
    override val reactions: Reactions = interactions.reactions
}

/**
 * Tile state for a news article. scheduledFor is set only for scheduled news, and
 * originalAuthorName is empty unless the article is a duplicate.
 */
data class NewsTileUiModel(
    override val eid: String,
    override val hasOptions: Boolean,
    override val restrictionState: RestrictableModel.State,
    override val body: Body,
    val title: String,
    val headerImage: String?,
    val bubble: Bubble?,
    val interactions: TimelineInteractions,
    val authorVisibleInfo: AuthorVisibleInfo,
    val recipientsBadge: RecipientsBadge?,
    val numReaders: Int,
    override val authorEid: String?,
    override val authorAvatar: String,
    override val authorName: String,
    override val pronoun: String?,
    override val authorState: AuthorState,
    override val isExternalAuthor: Boolean,
    override val sortedDate: Date,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val isSubscribed: Boolean,
    override val permissions: String,
    val attachments: List<AttachmentUiModel>,
    override val translation: Translation?,
    val isAcknowledgedByUser: Boolean,
    val isAcknowledgeable: Boolean,
    val numAcknowledged: Int,
    val scheduledFor: String?,
    override val pinInfo: CharSequence?,
    val isDuplicated: Boolean,
    val originalAuthorName: String,
    override val options: List<OptionType>
) : Reactable, Commentable, HasDate, HasOptions, Subscribable, Restrictable,
    HasAuthor, HasUserAuthor, HasBody, Translatable, HasAuthorPronoun, HasEmbeddedOptions,
    HasTimestamp, HasAvatar, HasPinner {

    /**
     * Fixed to NEWS and kept out of equals and copy, like the other tiles.
     */
    override val type: MessageModel.Type = MessageModel.Type.NEWS
    /**
     * Taken from interactions at construction, so a copy with new interactions gets matching
     * reactions.
     */
    override val reactions: Reactions = interactions.reactions
}

/**
 * Tile state for a poll. animateChanges is null when built by the mapper; the view model sets it
 * after a vote by comparing with the tile it already shows.
 */
data class PollTileUiModel(
    override val eid: String,
    override val hasOptions: Boolean,
    override val restrictionState: RestrictableModel.State,
    val title: String,
    override val body: Body,
    val bubbleText: CharSequence?,
    val interactions: TimelineInteractions,
    override val recipientTitle: RecipientTitle?,
    override val authorEid: String?,
    override val authorAvatar: String,
    override val authorName: String,
    override val pronoun: String?,
    override val authorState: AuthorState,
    override val isExternalAuthor: Boolean,
    override val sortedDate: Date,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val isSubscribed: Boolean,
    override val permissions: String,
    override val answers: List<PollAnswerUiModel>,
    override val hasUserVoted: Boolean,
    override val isEnded: Boolean,
    override val isVoteAllowed: Boolean,
    val pinnedFrom: CharSequence? = null,
    override val animateChanges: PollAnimation? = null
) : HasPoll, Reactable, Commentable, HasDate, HasOptions, Subscribable, Restrictable,
    HasAuthor, HasUserAuthor, HasBody, HasAuthorPronoun, HasTimestamp, HasAvatar,
    HasRecipientTitle {

    /**
     * Fixed to POLL. Because it is a body property, polls built with and without animateChanges
     * still compare only on constructor fields.
     */
    override val type: MessageModel.Type = MessageModel.Type.POLL
    /**
     * Comes from interactions like the other tiles. The vote count shown beside it travels
     * separately in interactions.views.
     */
    override val reactions: Reactions = interactions.reactions

    /**
     * Tells the binder which animation to play after a vote. Null animateChanges, the default,
     * plays none.
     */
    enum class PollAnimation { FirstVote, VoteChanged }
}

/** The tile shown above a group's timeline to users who are not members. */
data class GroupMembershipTileUiModel(
    override val eid: String,
    val groupType: String,
    val canJoin: Boolean,
    val membershipType: MembershipType
) : Message
