/*
 * Lists the actions a message menu can post, each carrying the eids its use case needs;
 * MessageActionsInteractorDelegate takes them one at a time.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.viewmodel.rx.Action
import java.time.LocalDateTime

sealed class MessageActionsAction : Action {
    /**
     * conclusionTime may be null; it is passed to the pin use case unchanged.
     */
    data class Pin(val networkEid: String, val messageEid: String, val conclusionTime: LocalDateTime?, val messageType: MessageModel.Type) :
        MessageActionsAction()
    data class Unpin(val networkEid: String, val messageEid: String) : MessageActionsAction()
    data class ChangeLocked(val messageEid: String, val locked: Boolean) : MessageActionsAction()
    data class ChangeSubscribed(val messageEid: String, val subscribed: Boolean) : MessageActionsAction()
    data class ChangeCommentable(val messageEid: String, val commentable: Boolean) : MessageActionsAction()
    data class ChangeReactable(val messageEid: String, val reactable: Boolean) : MessageActionsAction()
    /**
     * reacted is posted exactly as the view model delegate decided it; it does not read the
     * message's current reaction again.
     */
    data class ChangeReaction(val messageEid: String, val reacted: Boolean, val reactionType: ReactableModel.ReactionType) :
        MessageActionsAction()
    data class Delete(val networkEid: String, val messageEid: String) : MessageActionsAction()
    data class Duplicate(val networkEid: String, val messageEid: String) : MessageActionsAction()
    /**
     * block true also removes the message from the repository and gives MessageBlocked; false only
     * reports it and gives MessageReported.
     */
    data class ReportMessage(val networkEid: String, val messageEid: String, val block: Boolean) : MessageActionsAction()
    /**
     * block true also removes messages from the repository by this user's eid and gives
     * UserBlocked; false gives UserReported.
     */
    data class ReportUser(val networkEid: String, val userEid: String, val block: Boolean) : MessageActionsAction()
    data class Translate(val messageEid: String) : MessageActionsAction()
    data class RemoveTranslation(val messageEid: String) : MessageActionsAction()
    data class OpenEditMessage(val messageEid: String, val messageType: MessageModel.Type) : MessageActionsAction()
    data class OpenRecipients(val networkEid: String, val messageEid: String) : MessageActionsAction()
    /**
     * Gives a Navigation result when the url use case returns one, else
     * AttachmentsResult.DownloadStarted.
     */
    data class HandleUrlClick(val url: String) : MessageActionsAction()
}
