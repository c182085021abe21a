package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.vallelix.extensions.filterSome
import com.vallelix.extensions.toTypedFlow
import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.storage.repository.GroupRepository
import com.vallelix.storage.repository.PinnedMessagesRepository
import com.vallelix.storage.repository.TimelineRepository
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.ui.navigation.NavigateToCompose
import com.vallelix.usecase.GetComposeOptionsUseCase
import com.vallelix.usecase.ListenForTimelineUpdatesUseCase
import com.vallelix.usecase.LoadPinnedMessagesUseCase
import com.vallelix.usecase.LoadTimelineUseCase
import com.vallelix.usecase.ToggledGetComposeOptionsUseCase
import com.vallelix.usecase.feed.SelectFeedSortingUseCase
import com.vallelix.util.SharedStorageUtils
import com.vallelix.util.combineLatestWithPair
import com.vallelix.viewmodel.delegates.attachments.AttachmentsAction
import com.vallelix.viewmodel.delegates.attachments.AttachmentsInteractorDelegate
import com.vallelix.viewmodel.delegates.event.EventAction
import com.vallelix.viewmodel.delegates.event.EventActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsAction
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.poll.PollAction
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.CoInteractor
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

class TimelineInteractor(
    private val timelineRepository: TimelineRepository,
    private val pinnedMessagesRepository: PinnedMessagesRepository,
    private val userRepository: UserRepository,
    private val loadTimelineUseCase: LoadTimelineUseCase,
    private val loadPinnedMessagesUseCase: LoadPinnedMessagesUseCase,
    private val listenForTimelineUpdatesUseCase: ListenForTimelineUpdatesUseCase,
    private val groupRepository: GroupRepository,
    private val getComposeOptionsUseCase: GetComposeOptionsUseCase,
    private val toggledGetComposeOptionsUseCase: ToggledGetComposeOptionsUseCase,
    private val selectFeedSortingUseCase: SelectFeedSortingUseCase,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
    private val pollInteractorDelegate: PollInteractorDelegate,
    private val eventActionsInteractorDelegate: EventActionsInteractorDelegate,
    private val featureToggleRepository: FeatureToggleRepositoryCo,
    private val networkRepositoryCo: NetworkRepositoryCo,
    private val pronounsRepository: PronounsRepository,
    private val sharedStorageUtils: SharedStorageUtils,
    private val attachmentsInteractorDelegate: AttachmentsInteractorDelegate,
) : CoInteractor<Action, Result> {
    // Latest group of the opened timeline; filled by loadGroup.
    private val groupFlow = MutableStateFlow<Optional<GroupModel>>(None)

    private fun hasPermissionsFlow(
        groupEid: String?,
    ) = if (groupEid == null) {
        // Network and user timelines have no group gate and are always readable.
        flowOf(true)
    } else {
        // With a group, nothing is emitted until loadGroup has pushed a Some into groupFlow, so
        // data and load-more work waits for the group to arrive.
        groupFlow.filterSome().map { group -> group.canReadMessages }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun actionProcessor(action: Flow<Action>): Flow<Result> {
        // Every LoadData starts five independent streams; flatMapLatest in each cancels the
        // previous run when a new LoadData arrives, so only the latest request keeps emitting.
        // Delegated actions are processed for the whole lifetime of the action flow.
        return merge(
            action.filterIsInstance<TimelineAction.LoadData>().flatMapLatest { subscribeToDataFlow(it) },
            action.filterIsInstance<TimelineAction.LoadData>().flatMapLatest { loadGroup(it) },
            action.filterIsInstance<TimelineAction.LoadData>().flatMapLatest { subscribeToUpdates(it) },
            action.filterIsInstance<TimelineAction.LoadData>().flatMapLatest { loadPinnedMessages(it) },
            action.filterIsInstance<TimelineAction.LoadData>().flatMapLatest { isSearchEnabled(it) },
            action.filterIsInstance<TimelineAction.LoadMore>().flatMapLatest { loadData(it) },
            action.filterIsInstance<TimelineAction.LoadComposeOptions>().flatMapLatest { loadComposeOptions(it) },
            action.filterIsInstance<TimelineAction.OpenComposeScreen>().flatMapLatest { openCompose(it) },
            action.filterIsInstance<TimelineAction.SelectFeedFilter>().flatMapLatest { selectFeedFilter(it) },
            action.filterIsInstance<TimelineAction.SelectFeedSorting>().flatMapLatest { selectFeedSorting(it) },
            pollInteractorDelegate.actionProcessor(action.filterIsInstance<PollAction>()),
            eventActionsInteractorDelegate.actionProcessor(action.filterIsInstance<EventAction>()),
            messageActionsInteractorDelegate.actionProcessor(action.filterIsInstance<MessageActionsAction>()),
            attachmentsInteractorDelegate.actionProcessor(action.filterIsInstance<AttachmentsAction>()),
        )
    }

    /**
     * Without a group there is nothing to mirror, so groupFlow keeps its last value.
     */
    private fun loadGroup(action: TimelineAction.LoadData): Flow<TimelineResult> = if (action.groupEid == null) {
        emptyFlow()
    } else {
        // Each group emission is mirrored into groupFlow so permission checks and TimelineLoaded
        // see the same group. tryEmit on a MutableStateFlow always succeeds, and only distinct
        // values are kept.
        groupRepository.getGroupFlow(action.groupEid).onEach { maybeGroup ->
            groupFlow.tryEmit(maybeGroup)
        }
    }.toTypedFlow()

    private fun loadPinnedMessages(
        feedFilter: FeedFilter,
        networkEid: String,
        groupEid: String? = null,
    ): Flow<TimelineResult> {
        // The use case result is not emitted; only failures reach the caller, through catch below.
        return flow {
            loadPinnedMessagesUseCase.execute(networkEid, groupEid)
        }.toTypedFlow()
            .catch { throwable ->
                emitAll(loadPinnedMessagesFailure(feedFilter, throwable))
            }
    }

    private fun loadPinnedMessages(data: TimelineAction.LoadData): Flow<TimelineResult> {
        // Pinned messages are fetched only while the check yields true; each new true restarts the
        // fetch.
        return shouldLoadPinnedMessages(data.feedFilter, data.groupEid, data.userEid)
            .filter { shouldLoad -> shouldLoad }
            .flatMapLatest { loadPinnedMessages(data.feedFilter, getNetworkEid(), data.groupEid) }
    }

    private fun checkForRestrictedTimeline(userEid: String): Flow<Optional<TimelineRestriction>> {
        // Only the first combined value is used, so a restriction is judged once per load and
        // later network or user changes do not re-evaluate it.
        return networkRepositoryCo.getActiveNetworkFlow()
            .combineLatestWithPair(userRepository.getUserByEidFlow(userEid).filterSome())
            .distinctUntilChanged()
            .map { (maybeActiveNetwork, activeUser) ->
                val network = maybeActiveNetwork.toNullable()
                // Order matters: being logged out wins over an unsubscribed user, and both win
                // over a small network.
                when {
                    network == null -> Some(TimelineRestriction.LoggedOut)
                    !activeUser.readMessages -> Some(TimelineRestriction.NotSubscribed)
                    network.isSmall -> Some(TimelineRestriction.Small)
                    else -> None
                }
            }
            .take(1)
    }

    private fun loadData(loadMore: TimelineAction.LoadMore): Flow<TimelineResult> {
        return hasPermissionsFlow(loadMore.groupEid)
            .filter { hasPermission -> hasPermission }
            .flatMapLatest { loadTimeline(loadMore) }
    }

    private fun dataWithPermission(
        data: TimelineAction.LoadData,
        toggles: FeatureToggleModel,
    ): Flow<TimelineResult> {
        // The same container id is used for the feed and the pinned messages.
        val containerEid = getContainerEid(data.feedFilter, data.userEid, data.groupEid)
        // Posts by a user are fetched by author rather than by container.
        val sortingAndFeedFlow = timelineRepository.getFeedSortingFlow()
            .combineLatestWithPair(
                timelineRepository.getTimelineFlow(
                    containerEid = containerEid,
                    byAuthor = !data.userEid.isNullOrEmpty(),
                ),
            )
        // Mirrors the gating used by loadPinnedMessages, but reads stored pinned messages and
        // substitutes an empty list so combine is never blocked.
        val pinnedMessagesFlow = shouldLoadPinnedMessages(data.feedFilter, data.groupEid, data.userEid)
            .flatMapLatest { shouldLoad ->
                if (shouldLoad) {
                    pinnedMessagesRepository.getPinnedMessagesFlow(containerEid)
                } else {
                    flowOf(emptyList())
                }
            }
        val activeUserFlow = userRepository.getActiveUserFlow()
        // Because groupFlow starts at None, a timeline without a group still gets a value here and
        // combine can emit.
        val sharedGroupFlow = groupFlow.asSharedFlow()
        val activeNetworkFlow = networkRepositoryCo.getActiveNetworkFlow()
        // The pronouns list is a prerequisite; no TimelineLoaded is built until it emits, and each
        // new list rebuilds the combination.
        return pronounsRepository.getPronounsListFlow(null).flatMapLatest { pronouns ->
            combine(
                sortingAndFeedFlow,
                pinnedMessagesFlow,
                activeUserFlow,
                sharedGroupFlow,
                activeNetworkFlow,
            ) { (sorting, feedModel), pinnedMessages, activeUser, group, activeNetwork ->
                TimelineResult.TimelineLoaded(
                    feedFilter = data.feedFilter,
                    sorting = sorting,
                    feed = feedModel,
                    pinnedMessages = pinnedMessages,
                    activeUser = activeUser,
                    group = group.toNullable(),
                    activeNetwork = activeNetwork,
                    pronounsList = pronouns,
                    toggles = toggles,
                )
            }
        }
    }

    private fun isSearchEnabled(action: TimelineAction.LoadData): Flow<TimelineResult> {
        // The action is not used; search availability follows the toggles for the lifetime of the
        // load.
        return featureToggleRepository.getCombinedTogglesFlow()
            .distinctUntilChanged()
            .map { toggles ->
                TimelineResult.SearchEnabled(
                    isEnabled = toggles.isSearchEnabled,
                )
            }
    }

    private fun loadComposeOptions(action: TimelineAction.LoadComposeOptions): Flow<TimelineResult> {
        // Compose options are recomputed whenever the combined toggles change.
        return featureToggleRepository.getCombinedTogglesFlow()
            .distinctUntilChanged()
            .flatMapLatest { toggles ->
                val composeOptions = when (action.type) {
                    // Group audiences use the toggle-aware use case, network audiences the plain
                    // one.
                    TimelineAction.LoadComposeOptions.Type.Group -> toggledGetComposeOptionsUseCase(
                        from = action.from,
                        privacy = action.privacy,
                        toggles = toggles,
                    )
                    TimelineAction.LoadComposeOptions.Type.Network -> getComposeOptionsUseCase(
                        from = action.from,
                        privacy = action.privacy,
                        toggles = toggles,
                    )
                }
                flowOf(
                    TimelineResult.ComposeOptionsLoaded(
                        composeOptions = composeOptions,
                        type = action.type,
                    ),
                )
            }
    }

    private fun shouldLoadPinnedMessages(
        feedFilter: FeedFilter,
        groupEid: String?,
        userEid: String?,
    ) =
        if (!userEid.isNullOrBlank()) {
            // User timelines never show pinned messages, even inside a group.
            flowOf(false)
        } else if (!groupEid.isNullOrBlank()) {
            // In a group the group's own setting decides; a missing group counts as not allowed.
            shouldLoadGroupPinnedMessage(groupEid)
        } else {
            // On the network timeline, pinned messages appear only for the all-posts filter.
            flowOf(feedFilter == FeedFilter.ALL_POSTS)
        }

    private fun shouldLoadGroupPinnedMessage(groupEid: String) =
        groupRepository.getGroupFlow(groupEid).flatMapLatest { groupOptional ->
            when (groupOptional) {
                is Some -> flowOf(groupOptional.value.isPinnedMessagesAllowed)
                else -> flowOf(false)
            }
        }

    // Only builds the timeline data once the group (if any) grants access.
    private fun subscribeToData(data: TimelineAction.LoadData): Flow<TimelineResult> =
        hasPermissionsFlow(data.groupEid).flatMapLatest { hasPermission ->
            if (hasPermission) {
                // The timeline is rebuilt each time toggles change while access is granted.
                featureToggleRepository.getCombinedTogglesFlow().flatMapLatest { toggles ->
                    dataWithPermission(data, toggles)
                }
            } else {
                // Losing access yields nothing rather than an error result.
                emptyFlow()
            }
        }

    /**
     * The restriction check runs first; data is subscribed only when no restriction applies.
     */
    private fun subscribeToDataFlow(data: TimelineAction.LoadData): Flow<TimelineResult> = flow {
        // A missing user eid becomes an empty string, so the restriction check looks up that empty
        // eid.
        emit(sharedStorageUtils.getUserEid().orEmpty())
    }.flatMapLatest { activeUserEid ->
        checkForRestrictedTimeline(activeUserEid).flatMapLatest { maybeRestricted ->
            returnRestrictedOr(maybeRestricted) { subscribeToData(data) }
        }
    }

    private fun loadTimeline(loadMore: TimelineAction.LoadMore): Flow<TimelineResult> {
        return flow {
            // A failing load is reported as LoadTimelineFailed instead of ending the stream with
            // an error.
            emit(
                TimelineResult.LoadMoreMessages(
                    messagesWithHeaders = loadTimelineUseCase(
                        containerEid = loadMore.containerEid,
                        byAuthor = loadMore.byAuthor,
                        moreMessages = loadMore.moreMessages,
                    ),
                    containerEid = loadMore.containerEid,
                    loadMore = loadMore.moreMessages,
                ),
            )
        }.catch { throwable ->
            emit(TimelineResult.LoadTimelineFailed(throwable))
        }
    }

    private fun subscribeToUpdates(data: TimelineAction.LoadData): Flow<TimelineResult> =
        listenForTimelineUpdatesUseCase.execute(getNetworkEid(), data.groupEid, data.userEid)
            .toTypedFlow()

    private fun getContainerEid(feedFilter: FeedFilter, userEid: String?, groupEid: String?): String {
        // Precedence is user, then group, then the network container derived from the filter.
        return userEid ?: groupEid ?: FeedFilter.getTimelineContainerId(feedFilter, getNetworkEid())
    }

    private fun returnRestrictedOr(maybeRestricted: Optional<*>, ifNotRestricted: () -> Flow<TimelineResult>) =
        if (maybeRestricted is Some<*>) {
            // The cast holds because checkForRestrictedTimeline only produces Some of
            // TimelineRestriction.
            flowOf(TimelineResult.TimelineRestricted(maybeRestricted.value as TimelineRestriction))
        } else {
            ifNotRestricted()
        }

    private fun openCompose(action: TimelineAction.OpenComposeScreen) =
        flowOf(
            MessageDetailResult.Navigation(
                NavigateToCompose(
                    containerEid = action.containerEid,
                    canPickAudience = action.groupEid != null || action.userEid != null,
                    messageType = action.messageType,
                ),
            ),
        )

    private fun getNetworkEid(): String {
        // Throws if no network eid is stored; every caller assumes an active network.
        return sharedStorageUtils.getNetworkEid()!!
    }

    private fun selectFeedFilter(action: TimelineAction.SelectFeedFilter) = flow {
        emit(
            TimelineResult.UpdateTimeline(
                feedFilter = action.filter,
                groupEid = action.groupEid,
            ),
        )
    }

    private fun selectFeedSorting(action: TimelineAction.SelectFeedSorting) = flow {
        // The sorting is saved before the clear result is emitted, so a reload sees the new
        // sorting.
        selectFeedSortingUseCase(getNetworkEid(), action.feedSorting)
        emit(TimelineResult.ClearAllFeedList)
    }
}
