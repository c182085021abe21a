/*
 * Holds everything an event tile in a timeline needs to show, including title, location, date,
 * header image, status, responder counts, audience and author details. It implements many small
 * capability interfaces, so shared code can handle an event tile by reaction, comment,
 * subscription, translation or author without knowing its full type. The message type and the
 * reactions are set in the class body, not passed to the constructor.
 */
package com.vallelix.ui.models

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.RestrictableModel
import com.vallelix.util.FeatureToggle
import java.util.Date

data class EventTileUiModel(
    override val eid: String,
    override val hasOptions: Boolean,
    override val restrictionState: RestrictableModel.State,
    val bubbleText: CharSequence?,
    val title: String,
    val location: EventLocation,
    val eventDate: EventDate,
    val headerImageUrl: String?,
    val status: Status,
    override val body: Body,
    val interactions: TimelineInteractions,
    val recipientsBadge: RecipientsBadge?,
    val respondersCount: Map<HasEventModel.EventResponse, Int>,
    val isFutureEvent: Boolean,
    val audience: List<AudienceItem>,
    override val sortedDate: Date,
    override val isSubscribed: Boolean,
    override val permissions: String,
    override val authorEid: String?,
    override val authorName: String,
    override val authorState: AuthorState,
    override val pronoun: String?,
    override val isExternalAuthor: Boolean,
    val reminder: FeatureToggle<Reminder>,
    override val translation: Translation? = null,
    override val options: List<OptionType>,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val authorAvatar: String
) : Reactable, Commentable, HasDate, HasOptions, Subscribable, Restrictable,
    HasAuthor, HasUserAuthor, HasBody, Translatable, HasAuthorPronoun, HasEmbeddedOptions,
    HasTimestamp, HasAvatar {

    /**
     * Always EVENT. Because it sits in the body, it is left out of equals, hashCode, toString and
     * copy.
     */
    override val type: MessageModel.Type = MessageModel.Type.EVENT
    /**
     * Read from interactions at construction. copy() runs the constructor again, so a copy with
     * new interactions also gets new reactions.
     */
    override val reactions: Reactions = interactions.reactions

    sealed class Status {
        data object Past : Status()
        /**
         * The response may be null, meaning an active event with no response recorded.
         */
        data class Active(
            val eventResponse: HasEventModel.EventResponse?
        ) : Status()
        data object Cancelled : Status()
    }
}
