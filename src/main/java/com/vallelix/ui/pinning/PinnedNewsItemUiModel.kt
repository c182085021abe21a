package com.vallelix.ui.pinning

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.models.HasAuthorPronoun
import com.vallelix.ui.models.HasAvatar
import com.vallelix.ui.models.HasPinner
import com.vallelix.ui.models.HasTimestamp
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.RecipientsBadge

/**
 * Pinned-news view of a message: title and header image instead of a body. borderVisible is true
 * when more than one item is pinned.
 */
data class PinnedNewsItemUiModel(
    override val eid: String,
    val title: String,
    val headerImage: String?,
    val permissions: String,
    override val timeStamp: Long,
    override val timeStampDisplay: String,
    override val isEdited: Boolean,
    override val authorAvatar: String,
    override val authorEid: String?,
    override val authorName: String,
    override val pronoun: String?,
    override val pinInfo: CharSequence?,
    val recipientsBadge: RecipientsBadge?,
    val borderVisible: Boolean
) : Message, HasTimestamp, HasAvatar, HasAuthor, HasAuthorPronoun, HasPinner {

    /**
     * This is fixed in the body, so it is outside equals and copy(). It overrides nothing because
     * the class does not implement HasOptions, so permissions is read from the concrete class.
     */
    val type: MessageModel.Type = MessageModel.Type.NEWS
}
