/*
 * Holds the state of an update pinned above the timeline, implementing only the display
 * interfaces. Unlike UpdateTileUiModel, it has no interactions, options or restriction state, so a
 * binder cannot treat it as reactable or commentable. borderVisible is decided by whoever builds
 * the pinned list.
 */
package com.vallelix.ui.pinning

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Body
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.models.HasAuthorPronoun
import com.vallelix.ui.models.HasAvatar
import com.vallelix.ui.models.HasBody
import com.vallelix.ui.models.HasPinner
import com.vallelix.ui.models.HasRecipientTitle
import com.vallelix.ui.models.HasTimestamp
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.RecipientTitle

/**
 * Pinned-update view of a message. borderVisible is true when more than one item is pinned.
 */
data class PinnedUpdateUiModel(
    override val eid: String,
    override val recipientTitle: RecipientTitle?,
    val permissions: String,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val body: Body,
    override val authorAvatar: String,
    override val authorEid: String?,
    override val authorName: String,
    override val pronoun: String?,
    override val pinInfo: CharSequence?,
    val borderVisible: Boolean,
    val attachments: List<AttachmentUiModel>
) : Message, HasRecipientTitle, HasTimestamp, HasBody, HasAvatar, HasAuthor, HasAuthorPronoun,
    HasPinner {

    /**
     * Not an override, since none of the implemented interfaces declares type. As a body property
     * it stays out of equals and copy.
     */
    val type: MessageModel.Type = MessageModel.Type.UPDATE
}
