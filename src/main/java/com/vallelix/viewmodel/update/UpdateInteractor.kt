/*
 * Merges three action streams into one result flow: update loads are handled here, and message
 * actions and attachment actions are filtered by type and passed to their own delegates. A load
 * emits LoadingStarted, then fetches and checks the message and stores it. It gathers the
 * translation and the tile's context once. It then keeps emitting LoadingSucceed from the
 * repository's copy until a newer load replaces it.
 */
package com.vallelix.viewmodel.update

import com.vallelix.extensions.filterSome
import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.AppUpdateModel
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.attachments.AttachmentsAction
import com.vallelix.viewmodel.delegates.attachments.AttachmentsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsAction
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.CoInteractor
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectIndexed
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge

/**
 * Loads one update or app update from the server, with its translation when asked, follows its
 * changes, and runs the message-action and attachment delegates of the update-detail screen.
 */
class UpdateInteractor(
    private val api: ApiService,
    private val messageRepository: MessageRepository,
    private val translateMessageUseCase: TranslateMessageUseCase,
    private val sharedStorageUtils: SharedStorageUtils,
    private val featureToggleRepository: FeatureToggleRepositoryCo,
    private val networkRepositoryCo: NetworkRepositoryCo,
    private val pronounsRepository: PronounsRepository,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
    private val attachmentsInteractorDelegate: AttachmentsInteractorDelegate,
) : CoInteractor<Action, Result> {

    /**
     * flatMapLatest cancels a running load, including its open repository subscription, as soon as
     * another LoadData arrives. Actions of none of the three types are dropped.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun actionProcessor(action: Flow<Action>): Flow<Result> = merge(
        action.filterIsInstance<UpdateAction.LoadData>().flatMapLatest { loadUpdate(it) },
        messageActionsInteractorDelegate.actionProcessor(action.filterIsInstance<MessageActionsAction>()),
        attachmentsInteractorDelegate.actionProcessor(action.filterIsInstance<AttachmentsAction>()),
    )

    /** The loaded message goes through [MessageRepository], so each later change of it loads again. */
    private fun loadUpdate(action: UpdateAction.LoadData): Flow<Result> = flow {
        // Emitted before the network call, so loading can be shown while the call runs.
        emit(UpdateResult.LoadingStarted)
        val message = api.getMessage(action.messageEid)
        // Any other message type throws IllegalArgumentException here, before anything is stored.
        // The catch below turns that into LoadingFailed.
        require(message is UpdateModel || message is AppUpdateModel) { "${action.messageEid} is not an update" }
        messageRepository.put(message)
        // Computed once per load, so later changes to the message are not translated again.
        val translation = if (action.withTranslation) translateMessageUseCase(action.messageEid) else null
        // These three reads each take a single value, so a toggle, network or pronoun change after
        // loading does not reach this load's results. activeUserEid, by contrast, is read again on
        // every emission.
        val featureToggleModel = featureToggleRepository.getCombinedTogglesFlow().first()
        val networkResponse = networkRepositoryCo.getActiveNetworkFlow().filterSome().first()
        val pronounsList = pronounsRepository.getPronounsListFlow(message.networkEid).first()
        // Follows the one id. An emission without exactly one message is skipped, and a message
        // equal to the previous one is not emitted again.
        messageRepository.getMessagesFlow(flowOf(listOf(action.messageEid)))
            .mapNotNull { it.singleOrNull() }
            .distinctUntilChanged()
            .collectIndexed { index, changed ->
                emit(
                    UpdateResult.LoadingSucceed(
                        update = changed as? UpdateModel,
                        appUpdate = changed as? AppUpdateModel,
                        translation = translation,
                        activeUserEid = sharedStorageUtils.getUserEid(),
                        featureToggleModel = featureToggleModel,
                        networkResponse = networkResponse,
                        pronounsList = pronounsList,
                    )
                )
                // Only the first LoadingSucceed is followed by LoadingFinished. Later ones are
                // changes to an update that has already loaded.
                if (index == 0) emit(UpdateResult.LoadingFinished)
            }
    }.catch { emit(UpdateResult.LoadingFailed(it)) }
}
