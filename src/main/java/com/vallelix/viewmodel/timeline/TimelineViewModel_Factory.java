/*
 * Builds TimelineViewModel objects from seven providers: a TimelineInteractor, a
 * TimelineUiMessageMappers, a Logger, and the nested Impl classes of four view-model delegates.
 * get() resolves them in that order and hands the values to newInstance(), which calls the
 * TimelineViewModel constructor by position. Resolving the interactor provider can build a whole
 * TimelineInteractor and its delegates before the view model itself is created.
 */
package com.vallelix.viewmodel.timeline;

import com.vallelix.ui.models.mappers.TimelineUiMessageMappers;
import com.vallelix.util.Logger;
import com.vallelix.viewmodel.delegates.attachments.AttachmentsViewModelDelegate;
import com.vallelix.viewmodel.delegates.event.EventActionsViewModelDelegate;
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsViewModelDelegate;
import com.vallelix.viewmodel.delegates.poll.PollViewModelDelegate;

import dagger.internal.Provider;

/**
 * Implements the raw dagger.internal.Provider and narrows get() to TimelineViewModel. Its seven
 * final fields are set once in the constructor.
 */
public final class TimelineViewModel_Factory implements Provider {
  /**
   * Resolved first, so a failing interactor lookup stops the mapper, logger and delegate lookups
   * for that call.
   */
  private final javax.inject.Provider<TimelineInteractor> interactorProvider;

  private final javax.inject.Provider<TimelineUiMessageMappers> uiMessageMapperProvider;

  private final javax.inject.Provider<Logger> loggerProvider;

  /**
   * Typed to the nested Impl class, so whatever feeds it must yield a
   * MessageActionsViewModelDelegate.Impl. The same holds for the poll, event and attachments
   * providers below.
   */
  private final javax.inject.Provider<MessageActionsViewModelDelegate.Impl> messageActionsViewModelDelegateProvider;

  private final javax.inject.Provider<PollViewModelDelegate.Impl> pollViewModelDelegateProvider;

  private final javax.inject.Provider<EventActionsViewModelDelegate.Impl> eventActionsViewModelDelegateProvider;

  private final javax.inject.Provider<AttachmentsViewModelDelegate.Impl> attachmentsViewModelDelegateProvider;

  public TimelineViewModel_Factory(javax.inject.Provider<TimelineInteractor> interactorProvider,
      javax.inject.Provider<TimelineUiMessageMappers> uiMessageMapperProvider, javax.inject.Provider<Logger> loggerProvider,
      javax.inject.Provider<MessageActionsViewModelDelegate.Impl> messageActionsViewModelDelegateProvider,
      javax.inject.Provider<PollViewModelDelegate.Impl> pollViewModelDelegateProvider,
      javax.inject.Provider<EventActionsViewModelDelegate.Impl> eventActionsViewModelDelegateProvider,
      javax.inject.Provider<AttachmentsViewModelDelegate.Impl> attachmentsViewModelDelegateProvider) {
    this.interactorProvider = interactorProvider;
    this.uiMessageMapperProvider = uiMessageMapperProvider;
    this.loggerProvider = loggerProvider;
    this.messageActionsViewModelDelegateProvider = messageActionsViewModelDelegateProvider;
    this.pollViewModelDelegateProvider = pollViewModelDelegateProvider;
    this.eventActionsViewModelDelegateProvider = eventActionsViewModelDelegateProvider;
    this.attachmentsViewModelDelegateProvider = attachmentsViewModelDelegateProvider;
  }

  /**
   * Every call resolves all seven providers left to right and returns a new view model.
   */
  @Override
  public TimelineViewModel get() {
    return newInstance(interactorProvider.get(), uiMessageMapperProvider.get(), loggerProvider.get(), messageActionsViewModelDelegateProvider.get(), pollViewModelDelegateProvider.get(), eventActionsViewModelDelegateProvider.get(), attachmentsViewModelDelegateProvider.get());
  }

  public static TimelineViewModel_Factory create(javax.inject.Provider<TimelineInteractor> interactorProvider,
      javax.inject.Provider<TimelineUiMessageMappers> uiMessageMapperProvider, javax.inject.Provider<Logger> loggerProvider,
      javax.inject.Provider<MessageActionsViewModelDelegate.Impl> messageActionsViewModelDelegateProvider,
      javax.inject.Provider<PollViewModelDelegate.Impl> pollViewModelDelegateProvider,
      javax.inject.Provider<EventActionsViewModelDelegate.Impl> eventActionsViewModelDelegateProvider,
      javax.inject.Provider<AttachmentsViewModelDelegate.Impl> attachmentsViewModelDelegateProvider) {
    return new TimelineViewModel_Factory(interactorProvider, uiMessageMapperProvider, loggerProvider, messageActionsViewModelDelegateProvider, pollViewModelDelegateProvider, eventActionsViewModelDelegateProvider, attachmentsViewModelDelegateProvider);
  }

  /**
   * Builds a view model directly from resolved values. The parameter order must match
   * TimelineViewModel's constructor.
   */
  public static TimelineViewModel newInstance(TimelineInteractor interactor,
      TimelineUiMessageMappers uiMessageMapper, Logger logger,
      MessageActionsViewModelDelegate.Impl messageActionsViewModelDelegate,
      PollViewModelDelegate.Impl pollViewModelDelegate,
      EventActionsViewModelDelegate.Impl eventActionsViewModelDelegate,
      AttachmentsViewModelDelegate.Impl attachmentsViewModelDelegate) {
    // Forwards the seven arguments unchanged and unchecked, in the order they arrived.
    return new TimelineViewModel(interactor, uiMessageMapper, logger, messageActionsViewModelDelegate, pollViewModelDelegate, eventActionsViewModelDelegate, attachmentsViewModelDelegate);
  }
}
