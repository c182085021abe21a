/*
 * Turns the timeline screen's actions into one merged stream of results. Each LoadData action
 * starts five parallel streams: restriction-checked data, the group, live updates, pinned messages
 * and the search toggle. Paging, compose, filter and sorting actions each get their own stream,
 * and poll, event, message and attachment actions go to delegates. loadGroup writes every group
 * emission into groupFlow, which both the permission check and the assembled LoadingSucceed read,
 * so data for a group waits until the group has arrived. Helpers such as LoadTimelinePage and
 * LoadComposeOptionsForToggles are handed this interactor and call its internal members.
 */
package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.vallelix.extensions.filterSome
import com.vallelix.extensions.toTypedFlow
import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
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
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.first

/**
 * Holds no state besides groupFlow; every other value is read from repositories, shared storage or
 * use cases when a stream is collected or built.
 */
class TimelineInteractor(
    internal val timelineRepository: TimelineRepository,
    private val pinnedMessagesRepository: PinnedMessagesRepository,
    private val userRepository: UserRepository,
    internal val loadTimelineUseCase: LoadTimelineUseCase,
    private val loadPinnedMessagesUseCase: LoadPinnedMessagesUseCase,
    private val listenForTimelineUpdatesUseCase: ListenForTimelineUpdatesUseCase,
    private val groupRepository: GroupRepository,
    internal val getComposeOptionsUseCase: GetComposeOptionsUseCase,
    internal val toggledGetComposeOptionsUseCase: ToggledGetComposeOptionsUseCase,
    private val selectFeedSortingUseCase: SelectFeedSortingUseCase,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
    private val pollInteractorDelegate: PollInteractorDelegate,
    private val eventActionsInteractorDelegate: EventActionsInteractorDelegate,
    internal val featureToggleRepository: FeatureToggleRepositoryCo,
    internal val networkRepositoryCo: NetworkRepositoryCo,
    internal val pronounsRepository: PronounsRepository,
    private val sharedStorageUtils: SharedStorageUtils,
    private val attachmentsInteractorDelegate: AttachmentsInteractorDelegate,
) : CoInteractor<Action, Result> {
    // Latest group of the opened timeline; filled by loadGroup.
    internal val groupFlow = MutableStateFlow<Optional<GroupModel>>(None)

    /**
     * Without a group the timeline is readable at once. With a group, the answer waits for
     * loadGroup to put a Some into groupFlow and then follows canReadMessages on every later group
     * emission, so access can change while subscribed.
     */
    private fun hasPermissionsFlow(
        groupEid: String?,
    ) = if (groupEid == null) {
        flowOf(true)
    } else {
        groupFlow.filterSome().map { group -> group.canReadMessages }
    }

    /**
     * Each branch filters the same action flow by type. flatMapLatest cancels the work of an
     * earlier action of that type when a new one arrives, so a second LoadData restarts all five
     * LoadData streams. Each delegate receives only the actions of its own type.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun actionProcessor(action: Flow<Action>): Flow<Result> {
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
     * Streams nothing for a timeline without a group, so groupFlow keeps its initial None in that
     * case.
     */
    private fun loadGroup(action: TimelineAction.LoadData): Flow<TimelineResult> = if (action.groupEid == null) {
        emptyFlow()
    } else {
        // Each group emission is mirrored into groupFlow so permission checks and LoadingSucceed
        // see the same group. tryEmit on a MutableStateFlow always succeeds, and only distinct
        // values are kept.
        groupRepository.getGroupFlow(action.groupEid).onEach { maybeGroup ->
            groupFlow.tryEmit(maybeGroup)
        }
    }.toTypedFlow()

    /**
     * Runs the use case only for its side effect. The body never calls emit, so success produces
     * no result, and any exception becomes a single LoadingFailed for the given filter.
     */
    internal fun loadPinnedMessages(
        feedFilter: FeedFilter,
        networkEid: String,
        groupEid: String? = null,
    ): Flow<TimelineResult> {
        return flow<Unit> {
            loadPinnedMessagesUseCase.execute(networkEid, groupEid)
        }.toTypedFlow<TimelineResult>()
            .catch { throwable ->
                emitAll(loadPinnedMessagesFailure(feedFilter, throwable))
            }
    }

    /**
     * Starts a fetch each time the pinned-message check yields true, and false values are dropped.
     * For a group timeline the check follows group emissions, so a group that starts allowing
     * pinning triggers a new load. flatMapLatest cancels a fetch that is still running.
     */
    private fun loadPinnedMessages(data: TimelineAction.LoadData): Flow<TimelineResult> {
        return shouldLoadPinnedMessages(data.feedFilter, data.groupEid, data.userEid)
            .filter { shouldLoad -> shouldLoad }
            .flatMapLatest { loadPinnedMessages(data.feedFilter, getNetworkEid(), data.groupEid) }
    }

    /**
     * Decides once whether the timeline is restricted. It waits until a user with the given eid
     * exists, pairs that user with the active network and maps only the first pair, because
     * take(1) then ends the flow.
     */
    internal fun checkForRestrictedTimeline(userEid: String): Flow<Optional<TimelineRestriction>> {
        return networkRepositoryCo.getActiveNetworkFlow()
            .combineLatestWithPair(userRepository.getUserByEidFlow(userEid).filterSome())
            .distinctUntilChanged()
            .map { (maybeActiveNetwork, activeUser) ->
                val network = maybeActiveNetwork.toNullable()
                // The checks run in order, so the first match wins. With a network present and a
                // user whose readMessages is false, the result is NotSubscribed even if the
                // network is also small.
                when {
                    network == null -> Some(TimelineRestriction.LoggedOut)
                    !activeUser.readMessages -> Some(TimelineRestriction.NotSubscribed)
                    network.isSmall -> Some(TimelineRestriction.Small)
                    else -> None
                }
            }
            .take(1)
    }

    /**
     * Paging waits for the first moment the timeline is readable, then hands the collector and
     * that true value to LoadTimelineWithRestrictionCheck once. If permission never becomes true,
     * nothing is loaded or emitted.
     */
    private fun loadData(loadMore: TimelineAction.LoadMore): Flow<TimelineResult> {
        return hasPermissionsFlow(loadMore.groupEid)
            .filter { hasPermission -> hasPermission }
            .take(1)
            .transformLatest { LoadTimelineWithRestrictionCheck(loadMore, this@TimelineInteractor)(this, it) }
    }

    /**
     * combine emits only after each of its five inputs has emitted at least once, then rebuilds
     * LoadingSucceed whenever any input changes. The toggles are fixed for this call and come from
     * the caller.
     */
    internal fun dataWithPermission(
        data: TimelineAction.LoadData,
        toggles: FeatureToggleModel,
    ): Flow<TimelineResult> {
        val containerEid = getContainerEid(data.feedFilter, data.userEid, data.groupEid)
        // byAuthor is true exactly when the user eid is non-null and non-empty. With a non-null
        // user eid, getContainerEid also picks that eid as the container.
        val sortingAndFeedFlow = timelineRepository.getFeedSortingFlow()
            .combineLatestWithPair(
                timelineRepository.getTimelineFlow(
                    containerEid = containerEid,
                    byAuthor = !data.userEid.isNullOrEmpty(),
                ),
            )
        // When pinned messages do not apply, an empty list is emitted, so combine is not held back
        // waiting on this input.
        val pinnedMessagesFlow = shouldLoadPinnedMessages(data.feedFilter, data.groupEid, data.userEid)
            .flatMapLatest { shouldLoad ->
                if (shouldLoad) {
                    pinnedMessagesRepository.getPinnedMessagesFlow(containerEid)
                } else {
                    flowOf(emptyList())
                }
            }
        val activeUserFlow = userRepository.getActiveUserFlow()
        // groupFlow starts at None, so this input never blocks combine, and a timeline without a
        // group carries a null group.
        val sharedGroupFlow = groupFlow.asSharedFlow()
        // filterSome holds the whole combination back until an active network exists.
        val activeNetworkFlow = networkRepositoryCo.getActiveNetworkFlow().filterSome()
        // The pronouns list is a prerequisite; no LoadingSucceed is built until it emits, and each
        // new list rebuilds the combination.
        return pronounsRepository.getPronounsListFlow(null).flatMapLatest { pronouns ->
            combine(
                sortingAndFeedFlow,
                pinnedMessagesFlow,
                activeUserFlow,
                sharedGroupFlow,
                activeNetworkFlow,
            ) { (sorting, feedModel), pinnedMessages, activeUser, group, activeNetwork ->
                TimelineResult.LoadingSucceed(
                    feedFilter = data.feedFilter,
                    feedSorting = sorting,
                    items = feedModel,
                    pinnedItems = pinnedMessages,
                    activeUserEid = activeUser.eid,
                    group = group.toNullable(),
                    networkResponse = activeNetwork,
                    pronounsList = pronouns,
                    featureToggleModel = toggles,
                )
            }
        }
    }

    private fun isSearchEnabled(action: TimelineAction.LoadData): Flow<TimelineResult> {
        // Emits the searchV2 flag again each time the combined toggles change to a different
        // value.
        return featureToggleRepository.getCombinedTogglesFlow()
            .distinctUntilChanged()
            .map { toggles ->
                TimelineResult.SearchEnabledResult(
                    isSearchEnabled = toggles.searchV2,
                )
            }
    }

    private fun loadComposeOptions(action: TimelineAction.LoadComposeOptions): Flow<TimelineResult> {
        // transformLatest cancels any options load still running for older toggles when new
        // toggles arrive, so only a load for the latest toggles can finish.
        return featureToggleRepository.getCombinedTogglesFlow()
            .distinctUntilChanged()
            .transformLatest { toggles -> LoadComposeOptionsForToggles(action, this@TimelineInteractor)(this, toggles) }
    }

    /**
     * A user eid takes precedence over a group eid, which takes precedence over the feed filter,
     * and blank strings count as absent. userEid u1 with groupEid g1 gives false. A null user with
     * g1 follows the group's setting. Neither eid gives true only for ALL_POSTS.
     */
    private fun shouldLoadPinnedMessages(
        feedFilter: FeedFilter,
        groupEid: String?,
        userEid: String?,
    ) =
        if (!userEid.isNullOrBlank()) {
            flowOf(false)
        } else if (!groupEid.isNullOrBlank()) {
            shouldLoadGroupPinnedMessage(groupEid)
        } else {
            flowOf(feedFilter == FeedFilter.ALL_POSTS)
        }

    /**
     * Re-evaluated on each group emission; a missing group counts as not allowing pinned messages.
     */
    private fun shouldLoadGroupPinnedMessage(groupEid: String) =
        groupRepository.getGroupFlow(groupEid).flatMapLatest { groupOptional ->
            when (groupOptional) {
                is Some -> flowOf(groupOptional.value.isPinnedMessagesAllowed)
                else -> flowOf(false)
            }
        }

    // Builds the timeline data when the group (if any) grants access, else the group's membership
    // tile, again whenever the toggles change.
    internal fun subscribeToData(data: TimelineAction.LoadData): Flow<TimelineResult> =
        hasPermissionsFlow(data.groupEid).transformLatest { hasPermission ->
            subscribeToDataWithToggles(this, hasPermission, data)
        }

    /**
     * Reads the user eid when the flow is collected, falling back to an empty string, and runs the
     * restriction check. A restriction yields one TimelineRestricted result instead of a data
     * subscription.
     */
    private fun subscribeToDataFlow(data: TimelineAction.LoadData): Flow<TimelineResult> = flow {
        emit(sharedStorageUtils.getUserEid().orEmpty())
    }.flatMapLatest { activeUserEid ->
        checkForRestrictedTimeline(activeUserEid).flatMapLatest { maybeRestricted ->
            returnRestrictedOr(maybeRestricted) { subscribeToData(data) }
        }
    }

    internal fun loadTimeline(loadMore: TimelineAction.LoadMore): Flow<TimelineResult> {
        // LoadTimelinePage writes its results straight into this flow's collector.
        return flow {
            LoadTimelinePage(loadMore, this@TimelineInteractor)(this)
        }.catch { throwable ->
            // A failing load is reported as LoadingFailed instead of ending the stream with an
            // error.
            emit(TimelineResult.LoadingFailed(loadMore.feedFilter, throwable))
        }
    }

    /**
     * Needs a stored network eid. getNetworkEid throws when it is missing, and that happens as
     * soon as this stream is created.
     */
    private fun subscribeToUpdates(data: TimelineAction.LoadData): Flow<TimelineResult> =
        listenForTimelineUpdatesUseCase.execute(getNetworkEid(), data.groupEid, data.userEid)
            .toTypedFlow()

    /**
     * Only null falls through here, not blank. userEid u1 gives u1; a null user with groupEid g1
     * gives g1; both null give the container id derived from the feed filter and the network eid.
     */
    internal fun getContainerEid(feedFilter: FeedFilter, userEid: String?, groupEid: String?): String {
        return userEid ?: groupEid ?: FeedFilter.getTimelineContainerId(feedFilter, getNetworkEid())
    }

    /**
     * ifNotRestricted is called only when there is no restriction, so the data subscription is
     * never built for a restricted timeline.
     */
    internal fun returnRestrictedOr(maybeRestricted: Optional<TimelineRestriction>, ifNotRestricted: () -> Flow<TimelineResult>) =
        if (maybeRestricted is Some) {
            flowOf(TimelineResult.TimelineRestricted(maybeRestricted.value))
        } else {
            ifNotRestricted()
        }

    /**
     * The audience can be picked only from a timeline with neither a group nor a user eid.
     */
    private fun openCompose(action: TimelineAction.OpenComposeScreen) =
        flowOf(
            MessageDetailResult.Navigation(
                NavigateToCompose(
                    containerEid = action.containerEid,
                    canPickAudience = action.groupEid == null && action.userEid == null,
                    messageType = action.messageType,
                ),
            ),
        )

    /**
     * Throws a NullPointerException when shared storage holds no network eid; every caller depends
     * on this precondition.
     */
    private fun getNetworkEid(): String {
        return sharedStorageUtils.getNetworkEid()!!
    }

    internal fun selectFeedFilter(action: TimelineAction.SelectFeedFilter): Flow<TimelineResult> = flow {
        // EmitSelectedFeedFilter receives this flow's collector and emits its own results.
        EmitSelectedFeedFilter(action)(this)
    }

    /**
     * ClearAllFeedList is emitted only after the use case returns. If the use case throws, no
     * result is emitted and the exception propagates through the merged stream.
     */
    private fun selectFeedSorting(action: TimelineAction.SelectFeedSorting) = flow {
        selectFeedSortingUseCase(getNetworkEid(), action.feedSorting)
        emit(TimelineResult.ClearAllFeedList)
    }

    /**
     * Re-read from shared storage on every access rather than cached, with the same precondition
     * as getNetworkEid.
     */
    internal val networkEid: String get() = getNetworkEid()

    /**
     * Wraps a failure as a one-element flow so that catch can pass it to emitAll.
     */
    internal fun loadPinnedMessagesFailure(feedFilter: FeedFilter, throwable: Throwable): Flow<TimelineResult> =
        flowOf(TimelineResult.LoadingFailed(feedFilter, throwable))

    /**
     * Delays building the data subscription until the returned function is invoked.
     */
    internal fun deferSubscribeToData(data: TimelineAction.LoadData): () -> Flow<TimelineResult> =
        { subscribeToData(data) }

    /**
     * A timeline the user may not read still yields its group, so the membership tile shows, with
     * no messages.
     */
    internal fun dataWithoutPermission(
        data: TimelineAction.LoadData,
    ): suspend (Optional<GroupModel>, FeatureToggleModel, NetworkResponse, List<PronounsResponse.Options>) -> TimelineResult =
        { group, toggles, activeNetwork, pronouns ->
            TimelineResult.LoadingSucceed(
                feedFilter = data.feedFilter,
                feedSorting = timelineRepository.getFeedSortingFlow().first(),
                items = emptyList(),
                pinnedItems = emptyList(),
                activeUserEid = sharedStorageUtils.getUserEid(),
                group = group.toNullable(),
                networkResponse = activeNetwork,
                pronounsList = pronouns,
                featureToggleModel = toggles,
            )
        }
}
