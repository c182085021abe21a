/*
 * Runs each message menu action through its use case, one action after another, and maps the
 * outcome to a result for the screen. Every action is first tracked under its class name, then
 * processed on [dispatcher]. Pins, duplication, reports, blocks and navigation give a result;
 * locking, subscribing, the comment and reaction settings, reactions, deletion and translation
 * give none. Local removals happen only after the server call has returned.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.feature.news.usecase.DuplicateNewsUseCase
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.message.MessageTranslationRepository
import com.vallelix.usecase.AllowCommentsForMessageUseCase
import com.vallelix.usecase.AllowReactionsForMessageUseCase
import com.vallelix.usecase.DeleteMessageUseCaseRx
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.usecase.LockMessageUseCaseRx
import com.vallelix.usecase.PinMessageUseCase
import com.vallelix.usecase.ReactMessageUseCase
import com.vallelix.usecase.ReportInappropriateContentUseCase
import com.vallelix.usecase.ReportUserUseCase
import com.vallelix.usecase.SubscribeToMessageUseCaseRx
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.usecase.UnpinMessageUseCase
import com.vallelix.usecase.kvi.AnalyticsWrapper
import com.vallelix.ui.navigation.NavigateToEditMessage
import com.vallelix.ui.navigation.NavigateToRecipients
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.attachments.AttachmentsResult
import com.vallelix.viewmodel.delegates.processEach
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Carries out the message menu's actions on the server. Changed messages reach the screens through
 * the repositories; removed ones are taken out of [messageRepository] here. A failure gives
 * [MessageDetailResult.Error].
 */
class MessageActionsInteractorDelegate(
    private val messageRepository: MessageRepository,
    private val pinMessageUseCase: PinMessageUseCase,
    private val unpinMessageUseCase: UnpinMessageUseCase,
    private val lockMessageUseCase: LockMessageUseCaseRx,
    private val reactMessageUseCase: ReactMessageUseCase,
    private val allowCommentsForMessageUseCase: AllowCommentsForMessageUseCase,
    private val allowReactionsForMessageUseCase: AllowReactionsForMessageUseCase,
    private val subscribeToMessageUseCase: SubscribeToMessageUseCaseRx,
    private val deleteMessageUseCase: DeleteMessageUseCaseRx,
    private val translateMessageUseCase: TranslateMessageUseCase,
    private val reportInappropriateContentUseCase: ReportInappropriateContentUseCase,
    private val reportUserUseCase: ReportUserUseCase,
    private val messageTranslationRepository: MessageTranslationRepository,
    private val getNavigationFromUrlAndDownloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo,
    private val analyticsWrapper: AnalyticsWrapper,
    private val duplicateNewsUseCase: DuplicateNewsUseCase,
    private val sharedStorageUtils: SharedStorageUtils,
    private val dispatcher: CoroutineDispatcher,
) {
    /**
     * processEach takes actions strictly in order, so a slow server call holds back those posted
     * after it; an exception from tracking or processing becomes MessageDetailResult.Error and the
     * next action still runs.
     */
    fun actionProcessor(action: Flow<MessageActionsAction>): Flow<Result> =
        action.processEach(MessageDetailResult::Error) {
            // Runs before the use case, so the event is tracked even when the use case then fails;
            // simpleName gives the nested class name, e.g. "Pin" or "ReportUser".
            analyticsWrapper.trackEvent(it.javaClass.simpleName)
            // Only the use case runs on dispatcher; withContext resumes in the collector's
            // context, so the result is emitted there.
            withContext(dispatcher) { process(it) }
        }

    /**
     * A null return makes processEach emit nothing; a non-null one is emitted as is, which can be
     * an AttachmentsResult as well as a MessageDetailResult.
     */
    private suspend fun process(action: MessageActionsAction): Result? = when (action) {
        is MessageActionsAction.Pin -> {
            // PinFinished is built only after this call returns, so a failed pin yields Error and
            // never a success text.
            pinMessageUseCase(action.networkEid, action.messageEid, action.conclusionTime)
            MessageDetailResult.PinFinished(PinResult.PINNED)
        }
        is MessageActionsAction.Unpin -> {
            // The PinResult tells getPinResultMessage which of the two texts to show.
            unpinMessageUseCase(action.networkEid, action.messageEid)
            MessageDetailResult.PinFinished(PinResult.UNPINNED)
        }
        is MessageActionsAction.ChangeLocked -> lockMessageUseCase(action.messageEid, action.locked).let { null }
        is MessageActionsAction.ChangeSubscribed -> subscribeToMessageUseCase(action.messageEid, action.subscribed).let { null }
        is MessageActionsAction.ChangeCommentable -> allowCommentsForMessageUseCase(action.messageEid, action.commentable).let { null }
        is MessageActionsAction.ChangeReactable -> allowReactionsForMessageUseCase(action.messageEid, action.reactable).let { null }
        is MessageActionsAction.ChangeReaction ->
            reactMessageUseCase(action.messageEid, action.reacted, action.reactionType).let { null }
        is MessageActionsAction.Delete -> {
            // Server first, repository second: if the delete throws, the local message stays and
            // the screen gets Error instead of losing it.
            deleteMessageUseCase(action.networkEid, action.messageEid)
            messageRepository.remove(action.messageEid)
            null
        }
        is MessageActionsAction.Duplicate -> {
            // MessageDuplicated is emitted only once this call has returned; the copy is not put
            // into the repository here.
            duplicateNewsUseCase(action.networkEid, action.messageEid)
            MessageDetailResult.MessageDuplicated
        }
        is MessageActionsAction.ReportMessage -> {
            // The block flag goes to the server in both cases; it also decides what is removed
            // locally and which result is emitted.
            reportInappropriateContentUseCase(action.networkEid, action.messageEid, action.block)
            if (action.block) {
                // Only the reported message is removed; other messages by its author stay.
                messageRepository.remove(action.messageEid)
                MessageDetailResult.MessageBlocked
            } else {
                MessageDetailResult.MessageReported
            }
        }
        is MessageActionsAction.ReportUser -> {
            reportUserUseCase(action.networkEid, action.userEid, action.block)
            if (action.block) {
                // Keyed on the user's eid rather than a message eid, so the removal is not limited
                // to the message the report started from.
                messageRepository.removeByAuthor(action.userEid)
                MessageDetailResult.UserBlocked
            } else {
                MessageDetailResult.UserReported
            }
        }
        is MessageActionsAction.Translate -> translateMessageUseCase(action.messageEid).let { null }
        is MessageActionsAction.RemoveTranslation -> messageTranslationRepository.remove(action.messageEid).let { null }
        is MessageActionsAction.OpenEditMessage ->
            MessageDetailResult.Navigation(NavigateToEditMessage(action.messageEid, action.messageType))
        is MessageActionsAction.OpenRecipients ->
            MessageDetailResult.Navigation(NavigateToRecipients(action.networkEid, action.messageEid))
        is MessageActionsAction.HandleUrlClick ->
            getNavigationFromUrlAndDownloadFileUseCase(action.url)?.let { MessageDetailResult.Navigation(it) }
                ?: AttachmentsResult.DownloadStarted
    }
}
