/*
 * Holds the state of a screen that shows one update message, built from the results its actions
 * produce. loadUpdate and translate post UpdateAction.LoadData through postAction. The interactor
 * handed to CoViewModel turns actions into Result values, and stateReducer folds each one into
 * UpdateState. The message-actions and attachments delegates post through the same postAction, so
 * their results reach this reducer too and come back as toast, error or navigation OneShot events.
 */
package com.vallelix.viewmodel.update

import com.vallelix.ui.models.mappers.TimelineUiMessageMappers
import com.vallelix.util.Logger
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.delegates.attachments.AttachmentsResult
import com.vallelix.viewmodel.delegates.attachments.AttachmentsViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result

class UpdateDetailViewModel(
    interactor: UpdateInteractor,
    private val uiMessageMapper: TimelineUiMessageMappers,
    private val logger: Logger,
    private val messageActionsViewModelDelegate: MessageActionsViewModelDelegate.Impl,
    private val attachmentsViewModelDelegate: AttachmentsViewModelDelegate.Impl
) : CoViewModel<Action, Result, UpdateState>(interactor),
    MessageActionsViewModelDelegate by messageActionsViewModelDelegate,
    AttachmentsViewModelDelegate by attachmentsViewModelDelegate {

    /**
     * The state starts as loading with no tiles, so the screen shows progress until a
     * LoadingSucceed or LoadingFailed result arrives. The getter builds a fresh instance on each
     * read.
     */
    override val defaultState: UpdateState
        get() = UpdateState(
            isLoading = true,
            isFailed = false,
            updateTile = null,
            appUpdateTile = null,
            errorEvent = OneShot.empty(),
            toastEvent = OneShot.empty(),
            navigationEvent = OneShot.empty()
        )

    init {
        // Routes each delegate's actions into this view model's pipeline. This wiring runs in
        // init, so it is set before any delegate method can be called on this instance.
        messageActionsViewModelDelegate.postAction = ::postAction
        attachmentsViewModelDelegate.postAction = ::postAction
    }

    override fun stateReducer(): (UpdateState, Result) -> UpdateState = { state, result ->
        when (result) {
            is UpdateResult.LoadingFailed -> state.copy(isLoading = false, isFailed = true)
            is MessageDetailResult.Error -> state.copy(
                errorEvent = OneShot(result.error)
            )
            // Clearing isFailed here means a retried load hides an earlier failure while it runs.
            UpdateResult.LoadingStarted -> state.copy(isLoading = true, isFailed = false)
            UpdateResult.LoadingFinished -> state.copy(isLoading = false)
            is UpdateResult.LoadingSucceed -> when {
                // update is checked before appUpdate, so if both are set only updateTile is
                // filled. If neither is set, the reducer throws instead of returning a state.
                result.update != null -> {
                    state.copy(
                        updateTile = uiMessageMapper.mapToUpdateTileUiModel(
                            update = result.update,
                            translation = result.translation,
                            activeUserEid = result.activeUserEid,
                            shortBubble = false,
                            featureToggleModel = result.featureToggleModel,
                            networkResponse = result.networkResponse,
                            pronouns = result.pronounsList
                        )
                    )
                }
                result.appUpdate != null -> state.copy(
                    appUpdateTile = uiMessageMapper.mapToAppUpdateTileUiModel(
                        update = result.appUpdate,
                        translation = result.translation,
                        activeUserEid = result.activeUserEid,
                        shortBubble = false,
                        pronouns = result.pronounsList
                    )
                )

                else -> throw RuntimeException("Unexpected UpdateResult")
            }
            is MessageDetailResult.Navigation -> state.copy(navigationEvent = OneShot(result.navigateTo))
            // Each report or block confirmation becomes a one-shot toast, with its text taken from
            // the delegate's getter.
            MessageDetailResult.MessageReported -> state.copy(toastEvent = OneShot(getReportMessageSuccessText()))
            MessageDetailResult.UserReported -> state.copy(toastEvent = OneShot(getReportUserSuccessText()))
            MessageDetailResult.MessageBlocked -> state.copy(toastEvent = OneShot(getBlockMessageSuccessText()))
            MessageDetailResult.UserBlocked -> state.copy(toastEvent = OneShot(getBlockUserSuccessText()))
            AttachmentsResult.DownloadStarted -> state.copy(toastEvent = OneShot(getDownloadStartedText()))
            is AttachmentsResult.Error -> state.copy(
                errorEvent = OneShot(result.throwable)
            )

            else -> {
                // Any other result is logged by its class name, and an unchanged copy of the state
                // is returned.
                logger.report("Unhandled result: ${result.javaClass.simpleName}")
                state.copy()
            }
        }
    }

    /**
     * The translation request goes to the delegate first. The update is then reloaded with
     * withTranslation = true, so that load's LoadingSucceed can carry the translation into the
     * tile.
     */
    override fun translate(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.translate(networkEid, messageEid)
        loadUpdate(messageEid, withTranslation = true)
    }

    /**
     * withTranslation defaults to false, so a plain call such as loadUpdate("u1") posts
     * LoadData("u1", false).
     */
    fun loadUpdate(updateEid: String, withTranslation: Boolean = false) {
        postAction(UpdateAction.LoadData(updateEid, withTranslation))
    }
}
