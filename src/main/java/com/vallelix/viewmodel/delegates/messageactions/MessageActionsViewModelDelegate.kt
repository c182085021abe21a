/*
 * Builds a message action for each menu call and hands it to postAction, and looks up the
 * localized texts a screen shows for the outcomes. Impl keeps no state but its Context and the
 * postAction callback; calling before that callback is assigned makes lateinit throw
 * UninitializedPropertyAccessException. Report and block calls build the same two actions and
 * differ only in their block flag. downloadFile posts an AttachmentsAction, so it is handled with
 * the attachment actions rather than the message actions.
 */
package com.vallelix.viewmodel.delegates.messageactions

import android.content.Context
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Reactable
import com.vallelix.viewmodel.delegates.attachments.AttachmentsAction
import com.vallelix.viewmodel.rx.Action
import java.time.LocalDateTime
import nl.vallelix.str.R

/** The message menu of a screen: each call posts its action; the texts of the outcomes. */
interface MessageActionsViewModelDelegate {
    /**
     * conclusionTime may be null; it reaches the pin use case unchanged, and success gives
     * PinFinished(PINNED).
     */
    fun pin(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?, messageType: MessageModel.Type)
    fun unpin(networkEid: String, messageEid: String)
    fun changeLocked(networkEid: String, messageEid: String, messageType: MessageModel.Type, locked: Boolean)
    fun changeSubscribed(networkEid: String, messageEid: String, subscribed: Boolean)
    fun changeCommentable(networkEid: String, messageEid: String, commentable: Boolean)
    fun changeReactable(networkEid: String, messageEid: String, reactable: Boolean)
    /**
     * Works out reacted from the message itself: with reactions.userReaction equal to reactionType
     * it posts reacted = false, with null or any other type reacted = true.
     */
    fun changeReaction(message: Reactable, reactionType: ReactableModel.ReactionType)
    /**
     * Posts reacted exactly as given, for callers that already know the current state.
     */
    fun changeReaction(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType)
    /**
     * The message leaves the local repository only after the server delete has succeeded.
     */
    fun delete(networkEid: String, messageEid: String, messageType: MessageModel.Type)
    fun duplicate(networkEid: String, messageEid: String, messageType: MessageModel.Type)
    /**
     * Reports without blocking: the message stays and the result is MessageReported.
     */
    fun reportMessage(networkEid: String, messageEid: String)
    /**
     * Reports the user without blocking; their messages stay and the result is UserReported.
     */
    fun reportUser(networkEid: String, userEid: String)
    /**
     * Same report as reportMessage with block set, which also removes the message locally and
     * gives MessageBlocked.
     */
    fun blockMessage(networkEid: String, messageEid: String)
    /**
     * Same report as reportUser with block set, which also removes messages locally by that user's
     * eid and gives UserBlocked.
     */
    fun blockUser(networkEid: String, userEid: String)
    fun translate(networkEid: String, messageEid: String)
    /**
     * Handled by messageTranslationRepository.remove rather than by a use case.
     */
    fun removeTranslation(messageEid: String)
    fun openEditMessage(messageEid: String, messageType: MessageModel.Type)
    fun openRecipients(networkEid: String, messageEid: String)
    /**
     * Gives a Navigation result when the url use case returns a navigation, otherwise
     * AttachmentsResult.DownloadStarted.
     */
    fun handleUrlClick(url: String)
    /**
     * Posts an attachments action, not a message action, built from the file's name, url and
     * mimeType.
     */
    fun downloadFile(model: AttachmentUiModel.File)
    /**
     * Turns the PinResult carried by PinFinished into its confirmation text.
     */
    fun getPinResultMessage(pinResult: PinResult): String
    /**
     * This and the next three each return one fixed string resource, for the reported and blocked
     * outcomes of a message or a user.
     */
    fun getReportMessageSuccessText(): String
    fun getReportUserSuccessText(): String
    fun getBlockMessageSuccessText(): String
    fun getBlockUserSuccessText(): String

    class Impl(private val context: Context) : MessageActionsViewModelDelegate {
        /** Set by the view model that owns this delegate, before any call. */
        lateinit var postAction: (Action) -> Unit

        override fun pin(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?, messageType: MessageModel.Type) =
            postAction(MessageActionsAction.Pin(networkEid, messageEid, conclusionTime, messageType))

        override fun unpin(networkEid: String, messageEid: String) = postAction(MessageActionsAction.Unpin(networkEid, messageEid))

        override fun changeLocked(networkEid: String, messageEid: String, messageType: MessageModel.Type, locked: Boolean) =
            postAction(MessageActionsAction.ChangeLocked(messageEid, locked))

        override fun changeSubscribed(networkEid: String, messageEid: String, subscribed: Boolean) =
            postAction(MessageActionsAction.ChangeSubscribed(messageEid, subscribed))

        override fun changeCommentable(networkEid: String, messageEid: String, commentable: Boolean) =
            postAction(MessageActionsAction.ChangeCommentable(messageEid, commentable))

        override fun changeReactable(networkEid: String, messageEid: String, reactable: Boolean) =
            postAction(MessageActionsAction.ChangeReactable(messageEid, reactable))

        /** Takes the reaction back when the user already reacted so, else reacts. */
        override fun changeReaction(message: Reactable, reactionType: ReactableModel.ReactionType) =
            changeReaction(message.eid, message.reactions.userReaction != reactionType, reactionType)

        override fun changeReaction(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType) =
            postAction(MessageActionsAction.ChangeReaction(messageEid, reacted, reactionType))

        override fun delete(networkEid: String, messageEid: String, messageType: MessageModel.Type) =
            postAction(MessageActionsAction.Delete(networkEid, messageEid))

        override fun duplicate(networkEid: String, messageEid: String, messageType: MessageModel.Type) =
            postAction(MessageActionsAction.Duplicate(networkEid, messageEid))

        override fun reportMessage(networkEid: String, messageEid: String) =
            postAction(MessageActionsAction.ReportMessage(networkEid, messageEid, block = false))

        override fun reportUser(networkEid: String, userEid: String) =
            postAction(MessageActionsAction.ReportUser(networkEid, userEid, block = false))

        override fun blockMessage(networkEid: String, messageEid: String) =
            postAction(MessageActionsAction.ReportMessage(networkEid, messageEid, block = true))

        override fun blockUser(networkEid: String, userEid: String) =
            postAction(MessageActionsAction.ReportUser(networkEid, userEid, block = true))

        override fun translate(networkEid: String, messageEid: String) = postAction(MessageActionsAction.Translate(messageEid))

        override fun removeTranslation(messageEid: String) = postAction(MessageActionsAction.RemoveTranslation(messageEid))

        override fun openEditMessage(messageEid: String, messageType: MessageModel.Type) =
            postAction(MessageActionsAction.OpenEditMessage(messageEid, messageType))

        override fun openRecipients(networkEid: String, messageEid: String) =
            postAction(MessageActionsAction.OpenRecipients(networkEid, messageEid))

        override fun handleUrlClick(url: String) = postAction(MessageActionsAction.HandleUrlClick(url))

        override fun downloadFile(model: AttachmentUiModel.File) =
            postAction(AttachmentsAction.StartDownload(model.name, model.url, model.mimeType))

        /**
         * An exhaustive when: a new PinResult value will not compile until it gets a text here.
         */
        override fun getPinResultMessage(pinResult: PinResult): String = when (pinResult) {
            PinResult.PINNED -> context.getString(R.string.pin_success)
            PinResult.UNPINNED -> context.getString(R.string.unpin_success)
        }

        override fun getReportMessageSuccessText(): String = context.getString(R.string.report_message_success)

        override fun getReportUserSuccessText(): String = context.getString(R.string.report_user_success)

        override fun getBlockMessageSuccessText(): String = context.getString(R.string.block_message_success)

        override fun getBlockUserSuccessText(): String = context.getString(R.string.block_user_success)
    }
}
