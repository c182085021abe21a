/*
 * Holds the display state of a pinned poll message as an immutable value. Nearly every field
 * overrides a property of the interfaces it implements, so code written against one of them, such
 * as HasPoll or HasPinner, can read it without knowing this type; only title and borderVisible are
 * its own.
 */
package com.vallelix.ui.pinning

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.models.Body
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.models.HasAuthorPronoun
import com.vallelix.ui.models.HasAvatar
import com.vallelix.ui.models.HasBody
import com.vallelix.ui.models.HasDate
import com.vallelix.ui.models.HasEmbeddedOptions
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.HasPinner
import com.vallelix.ui.models.HasPoll
import com.vallelix.ui.models.HasRecipientTitle
import com.vallelix.ui.models.HasTimestamp
import com.vallelix.ui.models.PollAnswerUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.RecipientTitle
import java.util.Date

/**
 * Because animateChanges has a default but later parameters do not, leaving it out requires naming
 * the arguments after it.
 */
data class PinnedPollUiModel(
    override val recipientTitle: RecipientTitle?,
    override val eid: String,
    override val permissions: String,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val sortedDate: Date,
    override val body: Body,
    override val authorAvatar: String,
    override val authorEid: String?,
    override val authorName: String,
    override val pronoun: String?,
    override val isEnded: Boolean,
    override val hasUserVoted: Boolean,
    override val isVoteAllowed: Boolean,
    override val answers: List<PollAnswerUiModel>,
    override val animateChanges: PollTileUiModel.PollAnimation? = null,
    override val pinInfo: CharSequence?,
    override val hasOptions: Boolean,
    val title: String,
    val borderVisible: Boolean,
    override val options: List<OptionType>
) : HasDate, HasTimestamp, HasPoll, HasAvatar, HasRecipientTitle, HasAuthor,
    HasBody, HasPinner, HasOptions, HasAuthorPronoun, HasEmbeddedOptions {
    /**
     * Declared in the body rather than the constructor, so it is the same for every instance and
     * is left out of equals, hashCode, copy and toString.
     */
    override val type: MessageModel.Type = MessageModel.Type.POLL
}
