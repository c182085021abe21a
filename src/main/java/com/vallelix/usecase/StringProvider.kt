package com.vallelix.usecase

import android.content.Context
import com.vallelix.module.data.model.domain.HasBubbleModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.PersonModel
import nl.vallelix.str.R

/** The texts the timeline mapper puts on tiles. */
class StringProvider(private val context: Context) {

    val eventAllDayString: String
        get() = context.getString(R.string.event_all_day)

    /**
     * "Pinned by you" when the active user pinned the message, else "Pinned by <name>"; null when
     * there is no pinner. The wording is the same for every message type.
     */
    fun getPinString(
        activeUserEid: String?,
        pinnerEid: String?,
        pinnerName: String?,
        type: MessageModel.Type
    ): String? = when {
        // Checked first so that a null pinner with a null active user does not read as "Pinned by
        // you".
        pinnerEid == null -> null
        pinnerEid == activeUserEid -> context.getString(R.string.pinned_by_you)
        // Another user's pin with no known name gives no text rather than a nameless one.
        pinnerName == null -> null
        else -> context.getString(R.string.pinned_by, pinnerName)
    }

    /**
     * POSTED and REACTED name the author. COMMENTED names the latest commenter (the first of
     * recentCommenters, "You" for the active user) and counts the others; with no commenters it
     * names the author. bubble is nullable because callers pass an interface property they have
     * only checked for null; no bubble gives an empty text.
     */
    fun getBubbleString(
        bubble: HasBubbleModel.BubbleType?,
        authorName: String,
        recentCommenters: List<PersonModel>,
        activeUserEid: String?
    ): String = when (bubble) {
        null -> ""
        HasBubbleModel.BubbleType.POSTED -> context.getString(R.string.bubble_posted, authorName)
        HasBubbleModel.BubbleType.REACTED -> context.getString(R.string.bubble_reacted, authorName)
        HasBubbleModel.BubbleType.COMMENTED -> {
            val latest = recentCommenters.firstOrNull()
            val name = when {
                latest == null -> authorName
                // A null active user never counts as the latest commenter, so their name is shown
                // instead of "You".
                activeUserEid != null && latest.eid == activeUserEid -> context.getString(R.string.bubble_you)
                else -> latest.name.fullName
            }
            // The latest commenter is in recentCommenters too, so "others" is one fewer. Three
            // commenters give the first one's name and 2; an empty list gives 0, not -1.
            val others = (recentCommenters.size - 1).coerceAtLeast(0)
            if (others > 0) {
                // others both picks the plural form and fills the count after name.
                context.resources.getQuantityString(R.plurals.bubble_commented_with_others, others, name, others)
            } else {
                context.getString(R.string.bubble_commented, name)
            }
        }
    }

    fun getReadBy(quantity: Int, count: Int): String =
        context.resources.getQuantityString(R.plurals.read_by, quantity, count)

    fun getAcknowledgedBy(quantity: Int, count: Int): String =
        context.resources.getQuantityString(R.plurals.acknowledged_by, quantity, count)

    fun getTimeRangeString(start: String, end: String): String =
        context.getString(R.string.event_time_range, start, end)
}
