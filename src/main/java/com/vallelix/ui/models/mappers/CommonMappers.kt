package com.vallelix.ui.models.mappers

import android.graphics.Typeface
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.HasAuthorModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.Body
import com.vallelix.ui.models.Reactions
import com.vallelix.ui.models.RecipientTitle
import com.vallelix.ui.models.RecipientsBadge
import com.vallelix.ui.models.TimelineInteractions
import com.vallelix.ui.models.Translation
import com.vallelix.util.PermissionUtil
import java.util.Date

/** The mapping steps shared by every kind of tile. */
class CommonMappers {

    fun timestamp(model: MessageModel): Long = model.createdAt.time

    /**
     * Unlike timestamp, which uses createdAt, this comes from lastActivityAt.
     */
    fun sortedDate(model: MessageModel): Date = model.lastActivityAt

    /** The plain body; unless full, cut to SHORT_BODY_LENGTH characters and an ellipsis. */
    fun body(model: MessageModel, full: Boolean): Body =
        Body(if (full) model.body else model.body.shorten())

    /** A news article's HTML body when it has one, else the full plain body. */
    fun htmlBody(model: MessageModel): Body {
        // Only a NewsModel has an HTML body. Every other model falls back to the plain body.
        val html = (model as? NewsModel)?.htmlBody
        // An empty HTML string counts as none.
        return if (html.isNullOrEmpty()) {
            body(model, true)
        } else {
            // fromHtml ends block elements with line breaks, which would pad the tile
            Body(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).trimEnd())
        }
    }

    /**
     * With the formatting toggle on, **bold** and _italic_ become StyleSpans and their markers are
     * removed; with it off the body stays plain text, markers included. The cut of a short body
     * is made after the markers are removed.
     */
    fun markdownBody(model: MessageModel, full: Boolean = false, featureToggle: Boolean): Body {
        // With the toggle off, the result is the same as body(), markers and all.
        if (!featureToggle) return body(model, full)
        // A builder is used so markers can be deleted and spans set in place.
        val text = SpannableStringBuilder(model.body).apply {
            applyStyle(BOLD, Typeface.BOLD)
            applyStyle(ITALIC, Typeface.ITALIC)
        }
        // The cut is counted on the text after marker removal. A span crossing the cut is clipped
        // by the delete.
        return Body(if (full) text else text.shorten())
    }

    /**
     * With comments and reactions switched separately, each follows its own flag of the
     * restriction state; otherwise both are allowed exactly when the message is not locked.
     */
    fun interactions(model: MessageModel, separateCommentsAndReactions: Boolean): TimelineInteractions {
        val state = model.restrictionState
        return TimelineInteractions(
            Reactions(model.reactions, model.userReaction),
            model.numComments,
            if (separateCommentsAndReactions) state.isCommentable else !state.isLocked,
            if (separateCommentsAndReactions) state.isReactable else !state.isLocked
        )
    }

    /**
     * This is null for no recipients. For example, recipients A and B give "A, B".
     */
    fun recipientTitle(model: MessageModel): RecipientTitle? =
        model.recipients.takeIf { it.isNotEmpty() }?.let { RecipientTitle(it.joinToString(", ")) }

    /**
     * This gives null rather than a badge of zero.
     */
    fun recipientsBadge(model: MessageModel): RecipientsBadge? =
        model.recipients.size.takeIf { it > 0 }?.let { RecipientsBadge(it) }

    /**
     * The label of the author's pronoun, unless the network hides pronouns. A missing network
     * counts as showing them.
     */
    fun pronoun(
        model: HasAuthorModel,
        pronouns: List<PronounsResponse.Options>?,
        network: NetworkResponse?
    ): String? {
        // Only an explicit false hides pronouns. A null network shows them.
        if (network?.showPronouns == false) return null
        val pronounEid = model.authorPronounEid ?: return null
        // This is null when the list is missing or holds no matching eid.
        return pronouns?.firstOrNull { it.eid == pronounEid }?.label
    }

    fun translation(translation: TranslationModel): Translation =
        Translation(translation.text, translation.language)

    /**
     * The entries of a message's options menu, in menu order. Subscribing is always offered; the
     * rest depend on the message's permissions and, where noted, on feature toggles and the
     * network.
     */
    fun options(
        model: MessageModel,
        network: NetworkResponse?,
        toggles: FeatureToggleModel?
    ): List<OptionType> {
        fun has(name: String) = PermissionUtil.hasAnyPermissions(model.permissions, name)
        val state = model.restrictionState
        return buildList {
            if (has("edit")) add(OptionType.EDIT)
            if (has("delete")) add(OptionType.DELETE)
            // Polls get pin entries only with pinningPolls on. A null toggle model counts as off.
            if (has("pin") && (model !is PollModel || toggles?.pinningPolls == true)) {
                // A message that has a pinner is already pinned, so UNPIN is offered.
                add(if (model.pinner != null) OptionType.UNPIN else OptionType.PIN)
            }
            if (has("lock")) add(if (state.isLocked) OptionType.UNLOCK else OptionType.LOCK)
            // This is the one entry that depends on no permission.
            add(if (model.isSubscribed) OptionType.UNSUBSCRIBE else OptionType.SUBSCRIBE)
            // The comment and reaction switches always appear together, and only with the
            // separate-switches toggle.
            if (has("moderate") && toggles?.separateCommentsAndReaction == true) {
                add(if (state.isCommentable) OptionType.DISABLE_COMMENTS else OptionType.ENABLE_COMMENTS)
                add(if (state.isReactable) OptionType.DISABLE_REACTIONS else OptionType.ENABLE_REACTIONS)
            }
            if (model is NewsModel && has("duplicate") && toggles?.duplicateNews == true) {
                add(OptionType.DUPLICATE)
            }
            // This needs both the network setting and the toggle. A null network hides it.
            if (network?.isTranslationEnabled == true && toggles?.isTranslationVisibilityEnabled == true) {
                add(OptionType.TRANSLATE)
            }
            // The one report permission adds all four report and block entries.
            if (has("report")) {
                add(OptionType.REPORT_MESSAGE)
                add(OptionType.REPORT_USER)
                add(OptionType.BLOCK_MESSAGE)
                add(OptionType.BLOCK_USER)
            }
        }
    }

    /** image/ types become images, video/ types videos and anything else a file. */
    fun attachments(model: MessageModel): List<AttachmentUiModel> = model.attachments.map {
        when {
            // This is a case-insensitive prefix match. For example, "IMAGE/PNG" is an image, but
            // "image" without a slash is a file.
            it.mimeType.startsWith("image/", ignoreCase = true) -> AttachmentUiModel.Image(it.url)
            it.mimeType.startsWith("video/", ignoreCase = true) -> AttachmentUiModel.Video(it.url)
            else -> AttachmentUiModel.File(it.name, it.url, it.mimeType)
        }
    }

    fun videoAttachments(model: MessageModel): List<AttachmentUiModel.Video> =
        attachments(model).filterIsInstance<AttachmentUiModel.Video>()

    /**
     * For example, 300 characters become the first 280 plus the ellipsis, 281 in all. Exactly 280
     * is left unchanged.
     */
    private fun String.shorten(): String =
        if (length > SHORT_BODY_LENGTH) substring(0, cutIndex()) + ELLIPSIS else this

    /**
     * This deletes in place, so the builder passed in is itself changed and returned.
     */
    private fun SpannableStringBuilder.shorten(): SpannableStringBuilder =
        if (length > SHORT_BODY_LENGTH) delete(cutIndex(), length).append(ELLIPSIS) else this

    /** SHORT_BODY_LENGTH, one less when that would split a surrogate pair. */
    private fun CharSequence.cutIndex(): Int =
        if (Character.isHighSurrogate(this[SHORT_BODY_LENGTH - 1])) SHORT_BODY_LENGTH - 1 else SHORT_BODY_LENGTH

    /**
     * Replaces each match of marker, whose first group is the marked text, with that text in the
     * given Typeface style.
     */
    private fun SpannableStringBuilder.applyStyle(marker: Regex, style: Int) {
        var match = marker.find(this)
        while (match != null) {
            val start = match.range.first
            // Both patterns require group 1 in every match, so the !! cannot fail.
            val content = match.groups[1]!!.range
            // The closing marker goes first so the opening one keeps its index
            delete(content.last + 1, match.range.last + 1)
            delete(start, content.first)
            // For example, "**ab**" at 0 has content 2..3. Deleting 4..6 and then 0..2 leaves
            // "ab", and end is 2.
            val end = start + (content.last - content.first + 1)
            setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after the styled text, so text already styled in this pass is not
            // scanned again.
            match = marker.find(this, end)
        }
    }

    private companion object {
        /**
         * This is counted in UTF-16 chars, not code points, which is why cutIndex guards surrogate
         * pairs.
         */
        const val SHORT_BODY_LENGTH = 280
        const val ELLIPSIS = "\u2026"

        /** **text**, the text neither starting nor ending with whitespace. */
        val BOLD = Regex("""\*\*(?!\s)(.+?)(?<!\s)\*\*""")

        /** _text_ not inside a word, so snake_case names and URLs are left alone. */
        val ITALIC = Regex("""(?<![\p{L}\p{N}_])_(?!\s)(.+?)(?<!\s)_(?![\p{L}\p{N}_])""")
    }
}

/** The tile's author state of the same name. */
fun HasAuthorModel.AuthorState.toUiModel(): AuthorState = AuthorState.valueOf(name)
