/*
 * Wires the app's dependencies by hand when the process starts and exposes two entry points for
 * screens: a factory for the timeline view model and a provider for the update detail view model.
 * onCreate builds storage first, then use cases, then the factories whose lambdas create
 * interactors and delegates on demand. One MessageRepository is handed to the timeline and
 * pinned-message repositories and to every message use case, so a change written by any action
 * reaches every screen that reads it. Both entry points are lateinit and can be read only after
 * onCreate has run.
 */
package com.vallelix

import android.app.Application
import com.vallelix.feature.news.usecase.DuplicateNewsUseCase
import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository
import com.vallelix.module.data.api.ApiService
import com.vallelix.storage.repository.GroupRepository
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.PinnedMessagesRepository
import com.vallelix.storage.repository.TimelineRepository
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.message.MessageTranslationRepository
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.stub.InMemoryServer
import com.vallelix.ui.models.mappers.CommonMappers
import com.vallelix.ui.models.mappers.TimelineUiMessageMappers
import com.vallelix.usecase.AllowCommentsForMessageUseCase
import com.vallelix.usecase.AllowReactionsForMessageUseCase
import com.vallelix.usecase.DeleteMessageUseCaseRx
import com.vallelix.usecase.GetComposeOptionsUseCase
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.usecase.ListenForTimelineUpdatesUseCase
import com.vallelix.usecase.LoadPinnedMessagesUseCase
import com.vallelix.usecase.LoadTimelineUseCase
import com.vallelix.usecase.LockMessageUseCaseRx
import com.vallelix.usecase.PinMessageUseCase
import com.vallelix.usecase.ReactMessageUseCase
import com.vallelix.usecase.ReportInappropriateContentUseCase
import com.vallelix.usecase.ReportUserUseCase
import com.vallelix.usecase.StringProvider
import com.vallelix.usecase.SubscribeToMessageUseCaseRx
import com.vallelix.usecase.ToggledGetComposeOptionsUseCase
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.usecase.UnpinMessageUseCase
import com.vallelix.usecase.feed.SelectFeedSortingUseCase
import com.vallelix.usecase.kvi.AnalyticsWrapper
import com.vallelix.util.DateUtil
import com.vallelix.util.Logger
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.attachments.AttachmentsInteractorDelegate
import com.vallelix.viewmodel.delegates.attachments.AttachmentsViewModelDelegate
import com.vallelix.viewmodel.delegates.event.EventActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.event.EventActionsViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate_Factory
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsViewModelDelegate
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate
import com.vallelix.viewmodel.delegates.poll.PollViewModelDelegate
import com.vallelix.viewmodel.timeline.TimelineInteractor_Factory
import com.vallelix.viewmodel.timeline.TimelineViewModel_Factory
import com.vallelix.viewmodel.update.UpdateDetailViewModel
import com.vallelix.viewmodel.update.UpdateInteractor
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers

/**
 * Builds the app's object graph once, as its Dagger component would. Each view model asked for is
 * new; repositories, use cases and the server client are shared.
 */
class VallelixApplication : Application() {
    /** The server client: the in-memory stand-in, as no server is reachable from here. */
    val api: ApiService = InMemoryServer()

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     * Each view model it creates gets a new interactor through timelineInteractorFactory.
     */
    lateinit var timelineViewModelFactory: TimelineViewModel_Factory
        private set

    /**
     * Each get() builds a new UpdateDetailViewModel with its own UpdateInteractor and delegates,
     * wired to the same repositories as the timeline.
     */
    lateinit var updateDetailViewModelProvider: Provider<UpdateDetailViewModel>
        private set

    override fun onCreate() {
        super.onCreate()
        // Created once from the application context and handed to the user, network and
        // feature-toggle repositories and to several use cases and delegates.
        val sharedStorageUtils = SharedStorageUtils(this)
        // The only MessageRepository: TimelineRepository and PinnedMessagesRepository store eids
        // and look the models up here, so each message is held once.
        val messageRepository = MessageRepository()
        val timelineRepository = TimelineRepository(messageRepository)
        val pinnedMessagesRepository = PinnedMessagesRepository(messageRepository)
        val groupRepository = GroupRepository(api)
        val userRepository = UserRepository(api, sharedStorageUtils)
        val networkRepository = NetworkRepositoryCo(api, sharedStorageUtils)
        // Opens its SharedPreferences in its constructor, so it needs a live Context, which this
        // Application is once onCreate runs.
        val featureToggleRepository = FeatureToggleRepositoryCo(this, api, sharedStorageUtils)
        val pronounsRepository = PronounsRepository(api)
        val messageTranslationRepository = MessageTranslationRepository()
        // Built once and captured by the pin and unpin lambdas and by the timeline interactor, so
        // all of them share this instance.
        val loadPinnedMessagesUseCase = LoadPinnedMessagesUseCase(api, pinnedMessagesRepository, messageRepository)
        val translateMessageUseCase = TranslateMessageUseCase(api, messageTranslationRepository)
        val navigationUseCase = GetNavigationFromUrlAndDownloadFileUseCaseCo(this, networkRepository)
        // Shared by both view model kinds, so both map messages with the same instance.
        val uiMessageMapper = TimelineUiMessageMappers(this, StringProvider(this), CommonMappers(), DateUtil(this))
        val logger = Logger()

        // The factory calls each lambda when it builds a delegate. Lambdas that capture a val
        // above return the same object every time, while those that call a constructor, such as
        // the pin, lock or report use cases, return a new one per delegate. Dispatchers.IO is
        // passed through the same way.
        val messageActionsInteractorDelegateFactory = MessageActionsInteractorDelegate_Factory.create(
            { messageRepository },
            { PinMessageUseCase(api, messageRepository, loadPinnedMessagesUseCase) },
            { UnpinMessageUseCase(api, messageRepository, loadPinnedMessagesUseCase) },
            { LockMessageUseCaseRx(api, messageRepository) },
            { ReactMessageUseCase(api, messageRepository) },
            { AllowCommentsForMessageUseCase(api, messageRepository) },
            { AllowReactionsForMessageUseCase(api, messageRepository) },
            { SubscribeToMessageUseCaseRx(api, messageRepository) },
            { DeleteMessageUseCaseRx(api) },
            { translateMessageUseCase },
            { ReportInappropriateContentUseCase(api) },
            { ReportUserUseCase(api) },
            { messageTranslationRepository },
            { navigationUseCase },
            { AnalyticsWrapper() },
            { DuplicateNewsUseCase(api, messageRepository) },
            { sharedStorageUtils },
            { Dispatchers.IO },
        )
        // Its message-actions lambda calls messageActionsInteractorDelegateFactory.get(), so each
        // interactor gets its own delegate; the !! makes the platform-typed result non-null and
        // would throw NullPointerException if it were null.
        val timelineInteractorFactory = TimelineInteractor_Factory.create(
            { timelineRepository },
            { pinnedMessagesRepository },
            { userRepository },
            { LoadTimelineUseCase(api, timelineRepository, messageRepository) },
            { loadPinnedMessagesUseCase },
            { ListenForTimelineUpdatesUseCase(api, timelineRepository, messageRepository) },
            { groupRepository },
            { GetComposeOptionsUseCase(groupRepository, networkRepository, sharedStorageUtils) },
            { ToggledGetComposeOptionsUseCase(api) },
            { SelectFeedSortingUseCase(timelineRepository) },
            { messageActionsInteractorDelegateFactory.get()!! },
            { PollInteractorDelegate(api, messageRepository, featureToggleRepository, networkRepository, pronounsRepository) },
            { EventActionsInteractorDelegate(api, messageRepository) },
            { featureToggleRepository },
            { networkRepository },
            { pronounsRepository },
            { sharedStorageUtils },
            { AttachmentsInteractorDelegate(navigationUseCase) },
        )
        // Inside these lambdas this still means the Application, so the message-actions and
        // attachments view model delegates receive it as their context; each view model gets new
        // delegates and a new interactor.
        timelineViewModelFactory = TimelineViewModel_Factory.create(
            { timelineInteractorFactory.get()!! },
            { uiMessageMapper },
            { logger },
            { MessageActionsViewModelDelegate.Impl(this) },
            { PollViewModelDelegate.Impl() },
            { EventActionsViewModelDelegate.Impl() },
            { AttachmentsViewModelDelegate.Impl(this) },
        )
        updateDetailViewModelProvider = Provider {
            // Builds UpdateInteractor by direct construction rather than through a factory; its
            // message-actions delegate still comes from the shared delegate factory, so it is made
            // the same way as the timeline's.
            UpdateDetailViewModel(
                UpdateInteractor(
                    api,
                    messageRepository,
                    translateMessageUseCase,
                    sharedStorageUtils,
                    featureToggleRepository,
                    networkRepository,
                    pronounsRepository,
                    messageActionsInteractorDelegateFactory.get()!!,
                    AttachmentsInteractorDelegate(navigationUseCase),
                ),
                uiMessageMapper,
                logger,
                MessageActionsViewModelDelegate.Impl(this),
                AttachmentsViewModelDelegate.Impl(this),
            )
        }
    }
}
