/*
 * Builds TimelineInteractor objects from eighteen dependencies: several repositories, timeline,
 * pinned-message, compose-option and feed-sorting use cases, four interactor delegates and
 * SharedStorageUtils. Only javax.inject.Provider handles are stored; get() resolves them and hands
 * the values to newInstance(), which calls the TimelineInteractor constructor by position. One
 * handle yields a MessageActionsInteractorDelegate, the type
 * MessageActionsInteractorDelegate_Factory produces. If that factory is the handle, each
 * interactor built here triggers that factory's own eighteen lookups. TimelineInteractor is in
 * turn the type TimelineViewModel_Factory asks its interactor provider for.
 */
package com.vallelix.viewmodel.timeline;

import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository;
import com.vallelix.storage.repository.GroupRepository;
import com.vallelix.storage.repository.PinnedMessagesRepository;
import com.vallelix.storage.repository.TimelineRepository;
import com.vallelix.storage.repository.UserRepository;
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo;
import com.vallelix.storage.repository.network.NetworkRepositoryCo;
import com.vallelix.usecase.GetComposeOptionsUseCase;
import com.vallelix.usecase.ListenForTimelineUpdatesUseCase;
import com.vallelix.usecase.LoadPinnedMessagesUseCase;
import com.vallelix.usecase.LoadTimelineUseCase;
import com.vallelix.usecase.ToggledGetComposeOptionsUseCase;
import com.vallelix.usecase.feed.SelectFeedSortingUseCase;
import com.vallelix.util.SharedStorageUtils;
import com.vallelix.viewmodel.delegates.attachments.AttachmentsInteractorDelegate;
import com.vallelix.viewmodel.delegates.event.EventActionsInteractorDelegate;
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate;
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate;

import dagger.internal.Provider;

/**
 * Implements the raw dagger.internal.Provider and narrows get() to TimelineInteractor. All fields
 * are final and are set only in the constructor.
 */
public final class TimelineInteractor_Factory implements Provider {
  /**
   * Resolved first in get(), so a failure here stops every other lookup for that call.
   */
  private final javax.inject.Provider<TimelineRepository> timelineRepositoryProvider;

  private final javax.inject.Provider<PinnedMessagesRepository> pinnedMessagesRepositoryProvider;

  private final javax.inject.Provider<UserRepository> userRepositoryProvider;

  /**
   * The load and listen use cases sit in positions four to six. Each is resolved on every get()
   * call.
   */
  private final javax.inject.Provider<LoadTimelineUseCase> loadTimelineUseCaseProvider;

  private final javax.inject.Provider<LoadPinnedMessagesUseCase> loadPinnedMessagesUseCaseProvider;

  private final javax.inject.Provider<ListenForTimelineUpdatesUseCase> listenForTimelineUpdatesUseCaseProvider;

  private final javax.inject.Provider<GroupRepository> groupRepositoryProvider;

  /**
   * Both the plain and the toggled compose-options providers are resolved on every get() call.
   * This factory does no feature-toggle check to choose between them.
   */
  private final javax.inject.Provider<GetComposeOptionsUseCase> getComposeOptionsUseCaseProvider;

  private final javax.inject.Provider<ToggledGetComposeOptionsUseCase> toggledGetComposeOptionsUseCaseProvider;

  private final javax.inject.Provider<SelectFeedSortingUseCase> selectFeedSortingUseCaseProvider;

  /**
   * Eleventh argument. If this is MessageActionsInteractorDelegate_Factory, every get() here
   * creates a new delegate, because that factory's get() always constructs one.
   */
  private final javax.inject.Provider<MessageActionsInteractorDelegate> messageActionsInteractorDelegateProvider;

  /**
   * The poll, event and attachments delegates follow the same pattern and are resolved only when
   * get() runs.
   */
  private final javax.inject.Provider<PollInteractorDelegate> pollInteractorDelegateProvider;

  private final javax.inject.Provider<EventActionsInteractorDelegate> eventActionsInteractorDelegateProvider;

  /**
   * The field name drops the Co suffix of its type. Its value is the fourteenth constructor
   * argument, named featureToggleRepository in newInstance().
   */
  private final javax.inject.Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider;

  /**
   * Its value is the fifteenth argument, named networkRepository in newInstance(), without the Co
   * suffix.
   */
  private final javax.inject.Provider<NetworkRepositoryCo> networkRepositoryCoProvider;

  private final javax.inject.Provider<PronounsRepository> pronounsRepositoryProvider;

  private final javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider;

  /**
   * The last argument, after SharedStorageUtils and away from the other three delegates, so it
   * must stay in the eighteenth slot.
   */
  private final javax.inject.Provider<AttachmentsInteractorDelegate> attachmentsInteractorDelegateProvider;

  /**
   * Stores the providers without calling them or checking for null. Nothing is built until get(),
   * so the factory can exist before its dependencies are ready.
   */
  public TimelineInteractor_Factory(javax.inject.Provider<TimelineRepository> timelineRepositoryProvider,
      javax.inject.Provider<PinnedMessagesRepository> pinnedMessagesRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider,
      javax.inject.Provider<LoadTimelineUseCase> loadTimelineUseCaseProvider,
      javax.inject.Provider<LoadPinnedMessagesUseCase> loadPinnedMessagesUseCaseProvider,
      javax.inject.Provider<ListenForTimelineUpdatesUseCase> listenForTimelineUpdatesUseCaseProvider,
      javax.inject.Provider<GroupRepository> groupRepositoryProvider,
      javax.inject.Provider<GetComposeOptionsUseCase> getComposeOptionsUseCaseProvider,
      javax.inject.Provider<ToggledGetComposeOptionsUseCase> toggledGetComposeOptionsUseCaseProvider,
      javax.inject.Provider<SelectFeedSortingUseCase> selectFeedSortingUseCaseProvider,
      javax.inject.Provider<MessageActionsInteractorDelegate> messageActionsInteractorDelegateProvider,
      javax.inject.Provider<PollInteractorDelegate> pollInteractorDelegateProvider,
      javax.inject.Provider<EventActionsInteractorDelegate> eventActionsInteractorDelegateProvider,
      javax.inject.Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider,
      javax.inject.Provider<NetworkRepositoryCo> networkRepositoryCoProvider,
      javax.inject.Provider<PronounsRepository> pronounsRepositoryProvider,
      javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider,
      javax.inject.Provider<AttachmentsInteractorDelegate> attachmentsInteractorDelegateProvider) {
    // The order of these assignments has no effect. The order that matters is the argument order
    // passed to newInstance().
    this.timelineRepositoryProvider = timelineRepositoryProvider;
    this.pinnedMessagesRepositoryProvider = pinnedMessagesRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.loadTimelineUseCaseProvider = loadTimelineUseCaseProvider;
    this.loadPinnedMessagesUseCaseProvider = loadPinnedMessagesUseCaseProvider;
    this.listenForTimelineUpdatesUseCaseProvider = listenForTimelineUpdatesUseCaseProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
    this.getComposeOptionsUseCaseProvider = getComposeOptionsUseCaseProvider;
    this.toggledGetComposeOptionsUseCaseProvider = toggledGetComposeOptionsUseCaseProvider;
    this.selectFeedSortingUseCaseProvider = selectFeedSortingUseCaseProvider;
    this.messageActionsInteractorDelegateProvider = messageActionsInteractorDelegateProvider;
    this.pollInteractorDelegateProvider = pollInteractorDelegateProvider;
    this.eventActionsInteractorDelegateProvider = eventActionsInteractorDelegateProvider;
    this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
    this.networkRepositoryCoProvider = networkRepositoryCoProvider;
    this.pronounsRepositoryProvider = pronounsRepositoryProvider;
    this.sharedStorageUtilsProvider = sharedStorageUtilsProvider;
    this.attachmentsInteractorDelegateProvider = attachmentsInteractorDelegateProvider;
  }

  /**
   * Each call resolves all eighteen providers left to right and returns a new TimelineInteractor.
   * Whether instances share dependencies depends on the scoping of the providers passed in.
   */
  @Override
  public TimelineInteractor get() {
    // For example, if pollInteractorDelegateProvider, the twelfth, throws, the first eleven
    // providers have run and may have built objects such as a message actions delegate. Their
    // results are discarded by this call, and providers thirteen to eighteen are not asked.
    return newInstance(timelineRepositoryProvider.get(), pinnedMessagesRepositoryProvider.get(), userRepositoryProvider.get(), loadTimelineUseCaseProvider.get(), loadPinnedMessagesUseCaseProvider.get(), listenForTimelineUpdatesUseCaseProvider.get(), groupRepositoryProvider.get(), getComposeOptionsUseCaseProvider.get(), toggledGetComposeOptionsUseCaseProvider.get(), selectFeedSortingUseCaseProvider.get(), messageActionsInteractorDelegateProvider.get(), pollInteractorDelegateProvider.get(), eventActionsInteractorDelegateProvider.get(), featureToggleRepositoryProvider.get(), networkRepositoryCoProvider.get(), pronounsRepositoryProvider.get(), sharedStorageUtilsProvider.get(), attachmentsInteractorDelegateProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the same eighteen providers in the same order.
   */
  public static TimelineInteractor_Factory create(
      javax.inject.Provider<TimelineRepository> timelineRepositoryProvider,
      javax.inject.Provider<PinnedMessagesRepository> pinnedMessagesRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider,
      javax.inject.Provider<LoadTimelineUseCase> loadTimelineUseCaseProvider,
      javax.inject.Provider<LoadPinnedMessagesUseCase> loadPinnedMessagesUseCaseProvider,
      javax.inject.Provider<ListenForTimelineUpdatesUseCase> listenForTimelineUpdatesUseCaseProvider,
      javax.inject.Provider<GroupRepository> groupRepositoryProvider,
      javax.inject.Provider<GetComposeOptionsUseCase> getComposeOptionsUseCaseProvider,
      javax.inject.Provider<ToggledGetComposeOptionsUseCase> toggledGetComposeOptionsUseCaseProvider,
      javax.inject.Provider<SelectFeedSortingUseCase> selectFeedSortingUseCaseProvider,
      javax.inject.Provider<MessageActionsInteractorDelegate> messageActionsInteractorDelegateProvider,
      javax.inject.Provider<PollInteractorDelegate> pollInteractorDelegateProvider,
      javax.inject.Provider<EventActionsInteractorDelegate> eventActionsInteractorDelegateProvider,
      javax.inject.Provider<FeatureToggleRepositoryCo> featureToggleRepositoryProvider,
      javax.inject.Provider<NetworkRepositoryCo> networkRepositoryCoProvider,
      javax.inject.Provider<PronounsRepository> pronounsRepositoryProvider,
      javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider,
      javax.inject.Provider<AttachmentsInteractorDelegate> attachmentsInteractorDelegateProvider) {
    // Returns a new factory on each call. No factory instance is cached here.
    return new TimelineInteractor_Factory(timelineRepositoryProvider, pinnedMessagesRepositoryProvider, userRepositoryProvider, loadTimelineUseCaseProvider, loadPinnedMessagesUseCaseProvider, listenForTimelineUpdatesUseCaseProvider, groupRepositoryProvider, getComposeOptionsUseCaseProvider, toggledGetComposeOptionsUseCaseProvider, selectFeedSortingUseCaseProvider, messageActionsInteractorDelegateProvider, pollInteractorDelegateProvider, eventActionsInteractorDelegateProvider, featureToggleRepositoryProvider, networkRepositoryCoProvider, pronounsRepositoryProvider, sharedStorageUtilsProvider, attachmentsInteractorDelegateProvider);
  }

  /**
   * Builds an interactor from already-resolved values, bypassing the providers. The parameter
   * order must match TimelineInteractor's constructor, because the values are forwarded by
   * position.
   */
  public static TimelineInteractor newInstance(TimelineRepository timelineRepository,
      PinnedMessagesRepository pinnedMessagesRepository, UserRepository userRepository,
      LoadTimelineUseCase loadTimelineUseCase,
      LoadPinnedMessagesUseCase loadPinnedMessagesUseCase,
      ListenForTimelineUpdatesUseCase listenForTimelineUpdatesUseCase,
      GroupRepository groupRepository, GetComposeOptionsUseCase getComposeOptionsUseCase,
      ToggledGetComposeOptionsUseCase toggledGetComposeOptionsUseCase,
      SelectFeedSortingUseCase selectFeedSortingUseCase,
      MessageActionsInteractorDelegate messageActionsInteractorDelegate,
      PollInteractorDelegate pollInteractorDelegate,
      EventActionsInteractorDelegate eventActionsInteractorDelegate,
      FeatureToggleRepositoryCo featureToggleRepository, NetworkRepositoryCo networkRepository,
      PronounsRepository pronounsRepository, SharedStorageUtils sharedStorageUtils,
      AttachmentsInteractorDelegate attachmentsInteractorDelegate) {
    // Passes every argument on unchanged. Null values are not checked here.
    return new TimelineInteractor(timelineRepository, pinnedMessagesRepository, userRepository, loadTimelineUseCase, loadPinnedMessagesUseCase, listenForTimelineUpdatesUseCase, groupRepository, getComposeOptionsUseCase, toggledGetComposeOptionsUseCase, selectFeedSortingUseCase, messageActionsInteractorDelegate, pollInteractorDelegate, eventActionsInteractorDelegate, featureToggleRepository, networkRepository, pronounsRepository, sharedStorageUtils, attachmentsInteractorDelegate);
  }
}
