/*
 * Turns timeline results into one immutable TimelineState and exposes the calls a screen makes to
 * load, filter, sort and act on feed messages. Public methods only post actions, and results come
 * back through stateReducer. The reducer copies the previous state and wraps event-like outputs
 * such as navigation, errors, toasts and the FAB state in OneShot. It also keeps a separate
 * FeedListState for each of the five feed filters beside the shared items list. Message, poll,
 * event and attachment work goes to four delegate objects, whose postAction is pointed at this
 * view model in init so their actions enter the same pipeline. Load calls post LoadData before
 * LoadMore, and the list helpers update only the list state whose filter matches the result.
 */
package com.vallelix.viewmodel.timeline

import androidx.compose.foundation.lazy.LazyListState
import com.vallelix.module.data.model.domain.AnswerModel
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.module.data.model.domain.feed.FeedFilter
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.HasPoll
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PollAnswerUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.Reactable
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.models.mappers.TimelineUiMessageMappers
import com.vallelix.ui.pinning.PinnedItemsUiModel
import com.vallelix.ui.view.FabAction
import com.vallelix.ui.view.FabState
import com.vallelix.usecase.ComposeOption
import com.vallelix.util.Logger
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.delegates.attachments.AttachmentsResult
import com.vallelix.viewmodel.delegates.attachments.AttachmentsViewModelDelegate
import com.vallelix.viewmodel.delegates.event.EventActionsViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.PinResult
import com.vallelix.viewmodel.delegates.poll.PollResult
import com.vallelix.viewmodel.delegates.poll.PollViewModelDelegate
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import java.time.LocalDateTime
import java.util.Date

/**
 * The class implements each delegate interface. The `by` clauses supply forwarding for members not
 * written here, and the explicit overrides near the end of the class call the same delegate
 * instances directly. The interactor is not a property, so it goes only to the CoViewModel
 * constructor and is not kept in this class.
 */
class TimelineViewModel(
    interactor: TimelineInteractor,
    private val uiMessageMapper: TimelineUiMessageMappers,
    private val logger: Logger,
    private val messageActionsViewModelDelegate: MessageActionsViewModelDelegate.Impl,
    private val pollViewModelDelegate: PollViewModelDelegate.Impl,
    private val eventActionsViewModelDelegate: EventActionsViewModelDelegate.Impl,
    private val attachmentsViewModelDelegate: AttachmentsViewModelDelegate.Impl
) : CoViewModel<Action, Result, TimelineState>(interactor),
    MessageActionsViewModelDelegate by messageActionsViewModelDelegate,
    PollViewModelDelegate by pollViewModelDelegate,
    EventActionsViewModelDelegate by eventActionsViewModelDelegate,
    AttachmentsViewModelDelegate by attachmentsViewModelDelegate {

    /**
     * Each delegate gets this view model's postAction, so any action a delegate posts is handled
     * by the same interactor and comes back as a result into stateReducer. The assignments run
     * during construction, before any caller can reach a delegate through this view model.
     */
    init {
        messageActionsViewModelDelegate.postAction = ::postAction
        pollViewModelDelegate.postAction = ::postAction
        eventActionsViewModelDelegate.postAction = ::postAction
        attachmentsViewModelDelegate.postAction = ::postAction
    }

    /**
     * Guards initTimeline so that only the first call starts a load. It is never reset, so later
     * calls with other group or user ids load nothing.
     */
    private var isInited = false

    /**
     * Every branch returns a copy of prev, so fields a branch does not name carry over unchanged.
     * Event-like outputs are wrapped in OneShot, while flags such as isLoading stay as they are
     * until a later result changes them.
     */
    override fun stateReducer(): (TimelineState, Result) -> TimelineState = { prev, result ->
        when (result) {
            is TimelineResult.LoadingFailed -> {
                // The top-level loading flags are cleared and hasError is set first. The helper
                // then clears the loading flags only on the list for result.feedFilter and leaves
                // the other four lists as they were.
                setLoadingFailedFeedListState(
                    result,
                    prev.copy(
                        isLoading = false,
                        isRefreshing = false,
                        hasError = true,
                        throwable = OneShot(result.throwable)
                    )
                )
            }

            is TimelineResult.TimelineRestricted -> {
                // A restriction keeps the current FAB but strips it with filterForRestrict. For
                // example, MULTIPLE([UPDATE, START_CHAT]) becomes SINGLE(START_CHAT) and
                // SINGLE(POLL) becomes NONE. If no FAB state has been set yet, the null value
                // passes into the new OneShot. isRefreshing is not touched here.
                prev.copy(
                    isLoading = false,
                    hasError = false,
                    restriction = result.restriction,
                    fabState = OneShot((prev.fabState.value
                        ?.let { filterForRestrict(it) })
                    )
                )
            }

            is TimelineResult.LoadingStarted -> {
                // isRefreshing comes from the result, so a refresh and a plain load differ only in
                // that flag. hasError is cleared as soon as a new load starts.
                setLoadingStartedFeedListState(
                    result,
                    prev.copy(
                        isLoading = true,
                        isRefreshing = result.isRefreshing,
                        hasError = false
                    )
                )
            }

            is TimelineResult.LoadingFinished -> {
                // hasMore is written both to the top-level state and, through the helper, to the
                // list of the finished filter.
                setLoadingFinishedFeedListState(
                    result,
                    prev.copy(
                        isLoading = false,
                        isRefreshing = false,
                        hasMore = result.hasMore
                    )
                )
            }

            is TimelineResult.LoadingSucceed -> {
                // Success lifts any restriction but leaves isLoading as it is, because the loading
                // flags are cleared by LoadingFinished instead. The mapped items fill the shared
                // items list, and the helper maps result.items again for the list of the loaded
                // filter.
                setLoadingSucceedFeedListState(
                    result,
                    prev.copy(
                        hasError = false,
                        restriction = TimelineRestriction.Unrestricted,
                        items = uiMessageMapper.map(
                            items = result.items,
                            activeUserEid = result.activeUserEid,
                            group = result.group,
                            featureToggleModel = result.featureToggleModel,
                            networkResponse = result.networkResponse,
                            pronouns = result.pronounsList
                        ),
                        pinnedItems = result.pinnedItems.let { pinnedItems ->
                            if (pinnedItems.isEmpty()) null
                            else {
                                // check items from result, if there are more than one pin in list
                                val isExpanded = pinnedItems.size > 1
                                // Pinned items are null when the result has none. Otherwise they
                                // are expanded exactly when there are two or more: one pin gives
                                // isExpanded = false and three give true. The default state holds
                                // an empty PinnedItemsUiModel rather than null.
                                PinnedItemsUiModel(
                                    pinnedItems = uiMessageMapper.mapPinnedItems(
                                        items = result.pinnedItems,
                                        isExpanded = isExpanded,
                                        activeUserEid = result.activeUserEid,
                                        featureToggleModel = result.featureToggleModel,
                                        networkResponse = result.networkResponse,
                                        pronouns = result.pronounsList
                                    ),
                                    hasMultiplePinned = isExpanded
                                )
                            }
                        },
                        feedListSorting = result.feedSorting
                    )
                )
            }

            is TimelineResult.SelectFeedFilter -> {
                // This only records which filter the UI should show again. The data for that
                // filter comes from the LoadData and LoadMore actions that selectFeedFilter posts
                // after it.
                prev.copy(reselectedFeedFilter = result.feedFilter)
            }

            TimelineResult.ClearAllFeedList -> {
                // Every filter list loses its items and gets a fresh LazyListState, so scroll
                // positions start from the top once the lists are refilled. The first copy
                // argument is the same items field that setLoadingSucceedFeedListState fills.
                prev.copy(
                    allPostsListState = prev.allPostsListState.copy(emptyList(), listState = LazyListState()),
                    newsListState = prev.newsListState.copy(emptyList(), listState = LazyListState()),
                    updatesListState = prev.updatesListState.copy(emptyList(), listState = LazyListState()),
                    eventsListState = prev.eventsListState.copy(emptyList(), listState = LazyListState()),
                    pollsListState = prev.pollsListState.copy(emptyList(), listState = LazyListState())
                )
            }

            is MessageDetailResult.Navigation -> {
                prev.copy(
                    navigateTo = OneShot(result.navigateTo)
                )
            }

            is MessageDetailResult.PinFinished -> {
                // The user-facing text for a pin outcome is resolved through the message actions
                // delegate when the result is reduced.
                prev.copy(
                    pinFinishedMessage = OneShot(getPinResultMessage(result.pinResult))
                )
            }

            is MessageDetailResult.Error -> {
                // Only the OneShot error is set. Unlike LoadingFailed, the loading flags and
                // hasError stay as they were.
                prev.copy(throwable = OneShot(result.error))
            }

            is TimelineResult.ComposeOptions -> {
                // Replaces the FAB with one built from the allowed compose options. getFabState
                // sets the order and chooses between a single and a multiple FAB.
                prev.copy(
                    fabState = OneShot(result.composeOptions.getFabState()),
                )
            }

            is PollResult.VoteSucceeded -> {
                // The poll is mapped as already voted. getPollAnimation still receives the raw
                // result, so it compares the poll's own hasUserVoted value against the old tile in
                // items.
                prev.copy(
                    pollAction = OneShot(
                        uiMessageMapper.mapToPollTileUiModel(
                            poll = result.poll.copy(hasUserVoted = true),
                            featureToggle = result.featureToggleModel,
                            networkInfo = result.networkResponse,
                            pronouns = result.pronounsList,
                        ).copy(
                            animateChanges = prev.getPollAnimation(result)
                        )
                    )
                )
            }

            is TimelineResult.SearchEnabledResult -> {
                prev.copy(isSearchEnabled = result.isSearchEnabled)
            }

            // These four outcomes and DownloadStarted below carry no data. Each one only sets a
            // toast text taken from a delegate getter.
            MessageDetailResult.MessageReported -> {
                prev.copy(
                    toastBarText = OneShot(getReportMessageSuccessText())
                )
            }

            MessageDetailResult.UserReported -> {
                prev.copy(
                    toastBarText = OneShot(getReportUserSuccessText())
                )
            }

            MessageDetailResult.MessageBlocked -> {
                prev.copy(
                    toastBarText = OneShot(getBlockMessageSuccessText())
                )
            }

            MessageDetailResult.UserBlocked -> {
                prev.copy(
                    toastBarText = OneShot(getBlockUserSuccessText())
                )
            }

            MessageDetailResult.MessageDuplicated -> {
                prev.copy(messageDuplicatedEvent = OneShot(Unit))
            }

            AttachmentsResult.DownloadStarted -> {
                prev.copy(
                    toastBarText = OneShot(getDownloadStartedText())
                )
            }

            is AttachmentsResult.Error -> {
                // Attachment errors share the throwable field with loading and message errors, so
                // a later error replaces the earlier one in the state.
                prev.copy(throwable = OneShot(result.throwable))
            }

            else -> {
                // Any result type not listed above is reported through the logger and leaves the
                // state equal to prev.
                logger.report("Unhandled result: ${result.javaClass.simpleName}")
                prev.copy()
            }
        }
    }

    fun initTimeline(
        groupEid: String? = null,
        userEid: String? = null,
    ) {
        // The flag is checked before it is set, so only the first call loads, using the group and
        // user ids that call was given.
        if (!isInited) loadData(groupEid, userEid)
        isInited = true
    }

    /**
     * Defaults to the all-posts filter with no group or user scope.
     */
    fun refreshFeed(
        feedFilter: FeedFilter = FeedFilter.ALL_POSTS,
        groupEid: String? = null,
        userEid: String? = null,
    ) {
        // LoadData is posted before LoadMore. The LoadMore starts from a null cursor and passes
        // isRefresh = true, which the loadData path does not pass.
        postAction(TimelineAction.LoadData(feedFilter, groupEid, userEid))
        postAction(
            TimelineAction.LoadMore(
                feedFilter,
                groupEid = groupEid,
                userEid = userEid,
                currentOldestCursor = null,
                isRefresh = true
            )
        )
    }

    /**
     * Always loads the all-posts filter. initTimeline calls this for the first load.
     */
    fun loadData(groupEid: String?, userEid: String?) {
        postAction(TimelineAction.LoadData(FeedFilter.ALL_POSTS, groupEid, userEid))
        // Follows the same order as refreshFeed, with a null cursor and isRefresh left at its
        // default.
        postAction(
            TimelineAction.LoadMore(
                FeedFilter.ALL_POSTS,
                groupEid = groupEid,
                userEid = userEid,
                currentOldestCursor = null
            )
        )
    }

    /**
     * Posts a single LoadMore with the caller's cursor passed unchanged as currentOldestCursor.
     * Unlike the other load calls, it posts no LoadData first.
     */
    fun loadMore(feedFilter: FeedFilter = FeedFilter.ALL_POSTS, groupEid: String? = null, userEid: String? = null, oldestCursor: Date?) {
        postAction(TimelineAction.LoadMore(feedFilter, groupEid = groupEid, userEid = userEid, currentOldestCursor = oldestCursor))
    }

    /**
     * Chooses which change animation a poll tile plays after a successful vote by comparing the
     * tile now in items with the voted poll.
     */
    private fun TimelineState.getPollAnimation(result: PollResult.VoteSucceeded): PollTileUiModel.PollAnimation? {
        // A poll that is not in items (a pinned-only poll) gives no animation.
        val hasPoll = items.firstOrNull { it.eid == result.poll.eid } as? HasPoll ?: return null
        // Each side takes the eid of the first answer flagged as voted, or null when no answer is
        // flagged.
        val oldSelectedForId = hasPoll.answers.firstOrNull(PollAnswerUiModel::hasUserVoted)?.eid
        val newSelectedForId = result.poll.answers.firstOrNull(AnswerModel::hasUserVoted)?.eid

        // The first-vote case wins over an answer change. Going from no vote to answer A gives
        // FirstVote, even though the eids also differ (null to A). Voting B after A gives
        // VoteChanged, and the same answer on both sides gives null.
        return when {
            hasPoll.hasUserVoted.not() && result.poll.hasUserVoted -> PollTileUiModel.PollAnimation.FirstVote
            oldSelectedForId != newSelectedForId -> PollTileUiModel.PollAnimation.VoteChanged
            else -> null
        }
    }

    fun openComposeScreen(messageType: MessageModel.Type, networkEid: String, groupEid: String?, userEid: String?) {
        postAction(TimelineAction.OpenComposeScreen(messageType, networkEid, groupEid, userEid))
    }

    fun loadComposeOptions(networkEid: String, groupEid: String?, userEid: String?) {
        postAction(TimelineAction.LoadComposeOptions(networkEid, groupEid, userEid))
    }

    /**
     * The filter selection is posted before the load. Group and user are always null on this path,
     * so the load runs without a group or user scope whatever the screen used before.
     */
    fun selectFeedFilter(feedFilter: FeedFilter, withLoadMore: Boolean) {
        postAction(TimelineAction.SelectFeedFilter(feedFilter))
        postAction(TimelineAction.LoadData(feedFilter, null, null))
        // When withLoadMore is false, only LoadData is posted and no LoadMore is requested for the
        // new filter.
        if (withLoadMore) {
            postAction(
                TimelineAction.LoadMore(
                    feedFilter,
                    groupEid = null,
                    userEid = null,
                    currentOldestCursor = null
                )
            )
        }
    }

    /**
     * A sorting change posts LoadMore directly, with no LoadData. The sorting goes as the second
     * positional argument, and the remaining three arguments are null.
     */
    fun selectFeedSorting(feedFilter: FeedFilter, feedSorting: FeedSorting) {
        postAction(TimelineAction.SelectFeedSorting(feedSorting))
        postAction(TimelineAction.LoadMore(feedFilter, feedSorting, null, null, null))
    }

    /**
     * This is a getter, so a new state is built on each read. All five list states start as a
     * default FeedListState, the filter starts at ALL_POSTS and the sorting starts at ACTIVITY.
     */
    override val defaultState
        get() = TimelineState(
            isLoading = false,
            isRefreshing = false,
            hasError = false,
            hasMore = false,
            restriction = TimelineRestriction.Unrestricted,
            throwable = OneShot.empty(),
            items = emptyList(),
            pinnedItems = PinnedItemsUiModel(listOf(), false),
            isEmpty = false,
            navigateTo = OneShot.empty(),
            pinFinishedMessage = OneShot.empty(),
            pollAction = OneShot.empty(),
            fabState = OneShot.empty(),
            isSearchEnabled = false,
            toastBarText = OneShot.empty(),
            messageDuplicatedEvent = OneShot.empty(),
            reselectedFeedFilter = FeedFilter.ALL_POSTS,
            feedListSorting = FeedSorting.ACTIVITY,
            allPostsListState = FeedListState(),
            newsListState = FeedListState(),
            updatesListState = FeedListState(),
            eventsListState = FeedListState(),
            pollsListState = FeedListState(),
        )

    /**
     * Maps compose options to FAB actions in a fixed order, whatever the input order, and adds
     * each action at most once even if an option repeats. For example, [ComposeNews,
     * ComposeUpdate] gives MULTIPLE([UPDATE, NEWS]) and [ComposePoll] gives SINGLE(POLL). An empty
     * list, or one with none of these five options, gives NONE.
     */
    private fun List<ComposeOption>.getFabState(): FabState {
        val list = mutableListOf<FabAction>()
        if (this.contains(ComposeOption.ComposeUpdate)) list.add(FabAction.UPDATE)
        if (this.contains(ComposeOption.ComposePoll)) list.add(FabAction.POLL)
        if (this.contains(ComposeOption.ComposeNews)) list.add(FabAction.NEWS)
        if (this.contains(ComposeOption.ComposePrivateMessage)) list.add(FabAction.START_CHAT)
        if (this.contains(ComposeOption.ComposePublicEvent)) list.add(FabAction.PUBLIC_EVENT)

        return when {
            list.size == 1 -> FabState.SINGLE(list.first())
            list.size > 1 -> FabState.MULTIPLE(list)
            else -> FabState.NONE
        }
    }

    /**
     * Under a restriction only starting a chat stays. The result is SINGLE(START_CHAT) when that
     * action was present and NONE otherwise, and NONE stays NONE.
     */
    private fun filterForRestrict(fabState: FabState): FabState {
        return when (fabState) {
            is FabState.MULTIPLE -> {
                if (fabState.actions.contains(FabAction.START_CHAT)) FabState.SINGLE(FabAction.START_CHAT)
                else FabState.NONE
            }
            is FabState.SINGLE -> {
                if (fabState.action == FabAction.START_CHAT) fabState
                else FabState.NONE
            }
            is FabState.NONE -> fabState
        }
    }

    // Only the list of the loaded filter gets the new items, filtered to its tile type
    private fun setLoadingSucceedFeedListState(
        result: TimelineResult.LoadingSucceed,
        state: TimelineState
    ): TimelineState {
        // Items are mapped with the same arguments the reducer uses for the shared items list,
        // then split by tile type below.
        val items = uiMessageMapper.map(
            items = result.items,
            activeUserEid = result.activeUserEid,
            group = result.group,
            featureToggleModel = result.featureToggleModel,
            networkResponse = result.networkResponse,
            pronouns = result.pronounsList
        )
        // A list is replaced through takeIf only when its filter matches. Otherwise the elvis
        // returns the list unchanged. ALL_POSTS gets every mapped item and the other lists get
        // only their tile class: a NEWS result holding a news tile and a poll tile puts just the
        // news tile into newsListState.
        return state.copy(
            allPostsListState = state.allPostsListState.takeIf { result.feedFilter == FeedFilter.ALL_POSTS }
                ?.copy(items) ?: state.allPostsListState,
            newsListState = state.newsListState.takeIf { result.feedFilter == FeedFilter.NEWS }
                ?.copy(items.filterIsInstance<NewsTileUiModel>()) ?: state.newsListState,
            updatesListState = state.updatesListState.takeIf { result.feedFilter == FeedFilter.UPDATES }
                ?.copy(items.filterIsInstance<UpdateTileUiModel>()) ?: state.updatesListState,
            eventsListState = state.eventsListState.takeIf { result.feedFilter == FeedFilter.EVENTS }
                ?.copy(items.filterIsInstance<EventTileUiModel>()) ?: state.eventsListState,
            pollsListState = state.pollsListState.takeIf { result.feedFilter == FeedFilter.POLLS }
                ?.copy(items.filterIsInstance<PollTileUiModel>()) ?: state.pollsListState
        )
    }

    /**
     * Marks only the matching filter's list as loading and copies isRefreshing from the result.
     * The other four lists are untouched.
     */
    private fun setLoadingStartedFeedListState(
        result: TimelineResult.LoadingStarted,
        state: TimelineState
    ): TimelineState {
        return state.copy(
            allPostsListState = state.allPostsListState.takeIf { result.feedFilter == FeedFilter.ALL_POSTS }
                ?.copy(isLoading = true, isRefreshing = result.isRefreshing) ?: state.allPostsListState,
            newsListState = state.newsListState.takeIf { result.feedFilter == FeedFilter.NEWS }
                ?.copy(isLoading = true, isRefreshing = result.isRefreshing) ?: state.newsListState,
            updatesListState = state.updatesListState.takeIf { result.feedFilter == FeedFilter.UPDATES }
                ?.copy(isLoading = true, isRefreshing = result.isRefreshing) ?: state.updatesListState,
            eventsListState = state.eventsListState.takeIf { result.feedFilter == FeedFilter.EVENTS }
                ?.copy(isLoading = true, isRefreshing = result.isRefreshing) ?: state.eventsListState,
            pollsListState = state.pollsListState.takeIf { result.feedFilter == FeedFilter.POLLS }
                ?.copy(isLoading = true, isRefreshing = result.isRefreshing) ?: state.pollsListState
        )
    }

    /**
     * Uses the same filter matching as the other helpers. The matching list stops loading and
     * takes the result's hasMore.
     */
    private fun setLoadingFinishedFeedListState(
        result: TimelineResult.LoadingFinished,
        state: TimelineState
    ): TimelineState {
        return state.copy(
            allPostsListState = state.allPostsListState.takeIf { result.feedFilter == FeedFilter.ALL_POSTS }
                ?.copy(isLoading = false, isRefreshing = false, hasMore = result.hasMore) ?: state.allPostsListState,
            newsListState = state.newsListState.takeIf { result.feedFilter == FeedFilter.NEWS }
                ?.copy(isLoading = false, isRefreshing = false, hasMore = result.hasMore) ?: state.newsListState,
            updatesListState = state.updatesListState.takeIf { result.feedFilter == FeedFilter.UPDATES }
                ?.copy(isLoading = false, isRefreshing = false, hasMore = result.hasMore) ?: state.updatesListState,
            eventsListState = state.eventsListState.takeIf { result.feedFilter == FeedFilter.EVENTS }
                ?.copy(isLoading = false, isRefreshing = false, hasMore = result.hasMore) ?: state.eventsListState,
            pollsListState = state.pollsListState.takeIf { result.feedFilter == FeedFilter.POLLS }
                ?.copy(isLoading = false, isRefreshing = false, hasMore = result.hasMore) ?: state.pollsListState
        )
    }

    /**
     * Clears the loading flags of the matching list only. The error flag and throwable live on the
     * top-level state, which the reducer sets.
     */
    private fun setLoadingFailedFeedListState(
        result: TimelineResult.LoadingFailed,
        state: TimelineState
    ): TimelineState {
        return state.copy(
            allPostsListState = state.allPostsListState.takeIf { result.feedFilter == FeedFilter.ALL_POSTS }
                ?.copy(isLoading = false, isRefreshing = false) ?: state.allPostsListState,
            newsListState = state.newsListState.takeIf { result.feedFilter == FeedFilter.NEWS }
                ?.copy(isLoading = false, isRefreshing = false) ?: state.newsListState,
            updatesListState = state.updatesListState.takeIf { result.feedFilter == FeedFilter.UPDATES }
                ?.copy(isLoading = false, isRefreshing = false) ?: state.updatesListState,
            eventsListState = state.eventsListState.takeIf { result.feedFilter == FeedFilter.EVENTS }
                ?.copy(isLoading = false, isRefreshing = false) ?: state.eventsListState,
            pollsListState = state.pollsListState.takeIf { result.feedFilter == FeedFilter.POLLS }
                ?.copy(isLoading = false, isRefreshing = false) ?: state.pollsListState
        )
    }

    /**
     * These overrides forward each call to the delegate instance that the `by` clauses also use.
     * downloadFile goes to the message actions delegate, while startDownload goes to the
     * attachments delegate.
     */
    override fun blockMessage(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.blockMessage(networkEid, messageEid)
    }

    override fun blockUser(networkEid: String, userEid: String) {
        messageActionsViewModelDelegate.blockUser(networkEid, userEid)
    }

    override fun cancelEvent(networkEid: String, eventEid: String) {
        eventActionsViewModelDelegate.cancelEvent(networkEid, eventEid)
    }

    override fun changeCommentable(networkEid: String, messageEid: String, commentable: Boolean) {
        messageActionsViewModelDelegate.changeCommentable(networkEid, messageEid, commentable)
    }

    override fun changeEventStatus(networkEid: String, event: EventTileUiModel, status: HasEventModel.EventResponse) {
        eventActionsViewModelDelegate.changeEventStatus(networkEid, event, status)
    }

    override fun changeLocked(networkEid: String, messageEid: String, messageType: MessageModel.Type, locked: Boolean) {
        messageActionsViewModelDelegate.changeLocked(networkEid, messageEid, messageType, locked)
    }

    override fun changeReactable(networkEid: String, messageEid: String, reactable: Boolean) {
        messageActionsViewModelDelegate.changeReactable(networkEid, messageEid, reactable)
    }

    override fun changeReaction(message: Reactable, reactionType: ReactableModel.ReactionType) {
        messageActionsViewModelDelegate.changeReaction(message, reactionType)
    }

    override fun changeReaction(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType) {
        messageActionsViewModelDelegate.changeReaction(messageEid, reacted, reactionType)
    }

    override fun changeSubscribed(networkEid: String, messageEid: String, subscribed: Boolean) {
        messageActionsViewModelDelegate.changeSubscribed(networkEid, messageEid, subscribed)
    }

    override fun delete(networkEid: String, messageEid: String, messageType: MessageModel.Type) {
        messageActionsViewModelDelegate.delete(networkEid, messageEid, messageType)
    }

    override fun downloadFile(model: AttachmentUiModel.File) {
        messageActionsViewModelDelegate.downloadFile(model)
    }

    override fun duplicate(networkEid: String, messageEid: String, messageType: MessageModel.Type) {
        messageActionsViewModelDelegate.duplicate(networkEid, messageEid, messageType)
    }

    override fun endPoll(networkEid: String, pollEid: String) {
        pollViewModelDelegate.endPoll(networkEid, pollEid)
    }

    /**
     * The reducer calls these text getters when it builds toast texts and pin messages.
     */
    override fun getBlockMessageSuccessText() = messageActionsViewModelDelegate.getBlockMessageSuccessText()

    override fun getBlockUserSuccessText() = messageActionsViewModelDelegate.getBlockUserSuccessText()

    override fun getDownloadStartedText() = attachmentsViewModelDelegate.getDownloadStartedText()

    override fun getPinResultMessage(pinResult: PinResult): String =
        messageActionsViewModelDelegate.getPinResultMessage(pinResult)

    override fun getReportMessageSuccessText() = messageActionsViewModelDelegate.getReportMessageSuccessText()

    override fun getReportUserSuccessText() = messageActionsViewModelDelegate.getReportUserSuccessText()

    override fun handleUrlClick(url: String) {
        messageActionsViewModelDelegate.handleUrlClick(url)
    }

    override fun openEditMessage(messageEid: String, messageType: MessageModel.Type) {
        messageActionsViewModelDelegate.openEditMessage(messageEid, messageType)
    }

    override fun openRecipients(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.openRecipients(networkEid, messageEid)
    }

    override fun pin(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?, messageType: MessageModel.Type) {
        messageActionsViewModelDelegate.pin(networkEid, messageEid, conclusionTime, messageType)
    }

    override fun reinstateEvent(networkEid: String, eventEid: String) {
        eventActionsViewModelDelegate.reinstateEvent(networkEid, eventEid)
    }

    override fun removeTranslation(messageEid: String) {
        messageActionsViewModelDelegate.removeTranslation(messageEid)
    }

    override fun reportMessage(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.reportMessage(networkEid, messageEid)
    }

    override fun reportUser(networkEid: String, userEid: String) {
        messageActionsViewModelDelegate.reportUser(networkEid, userEid)
    }

    override fun retractVote(networkEid: String, pollEid: String) {
        pollViewModelDelegate.retractVote(networkEid, pollEid)
    }

    override fun startDownload(fileName: String, url: String, mimeType: String) {
        attachmentsViewModelDelegate.startDownload(fileName, url, mimeType)
    }

    override fun translate(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.translate(networkEid, messageEid)
    }

    override fun unpin(networkEid: String, messageEid: String) {
        messageActionsViewModelDelegate.unpin(networkEid, messageEid)
    }

    /**
     * Voting is forwarded to the poll delegate. A PollResult.VoteSucceeded result is then reduced
     * into pollAction along with its animation.
     */
    override fun vote(networkEid: String, pollEid: String, answerEid: String) {
        pollViewModelDelegate.vote(networkEid, pollEid, answerEid)
    }
}
