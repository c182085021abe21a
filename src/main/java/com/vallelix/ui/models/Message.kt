package com.vallelix.ui.models

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.RestrictableModel
import java.util.Date

/**
 * Any item of the timeline list. The capability interfaces below each add one group of fields,
 * so a binder can render a tile by what it implements rather than by its concrete class.
 */
interface Message {
    val eid: String
}

/**
 * Only HasOptions, HasPoll, Reactable and Commentable extend Message. The other interfaces carry
 * no eid and are mixed into classes that implement Message themselves.
 */
interface HasOptions : Message {
    val hasOptions: Boolean

    /** Comma-separated permission names, as in the domain model. */
    val permissions: String
    /**
     * The tile models fix type in their body rather than taking it as a constructor parameter.
     */
    val type: MessageModel.Type
}

interface HasDate {
    val sortedDate: Date
}

interface HasTimestamp {
    val timeStamp: Long
    val timeStampDisplay: String
    val isEdited: Boolean
}

interface HasAvatar {
    val authorAvatar: String
}

interface HasAuthor {
    val authorEid: String?
    val authorName: String
}

interface HasUserAuthor {
    val authorState: AuthorState
    val isExternalAuthor: Boolean
}

interface HasBody {
    val body: Body
}

interface HasAuthorPronoun {
    val pronoun: String?
}

interface HasEmbeddedOptions {
    val options: List<OptionType>
}

interface HasPoll : Message {
    val isEnded: Boolean
    val hasUserVoted: Boolean
    val isVoteAllowed: Boolean
    val answers: List<PollAnswerUiModel>
    val animateChanges: PollTileUiModel.PollAnimation?
}

interface HasPinner {
    val pinInfo: CharSequence?
}

interface HasRecipientTitle {
    val recipientTitle: RecipientTitle?
}

interface Reactable : Message {
    val reactions: Reactions
}

/**
 * This adds no members. A tile counts as commentable just by implementing it.
 */
interface Commentable : Message

interface Subscribable {
    val isSubscribed: Boolean
}

interface Restrictable {
    val restrictionState: RestrictableModel.State
}

interface Translatable {
    val translation: Translation?
}
