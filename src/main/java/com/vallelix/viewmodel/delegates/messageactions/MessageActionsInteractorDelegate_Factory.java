/*
 * Builds MessageActionsInteractorDelegate objects from eighteen dependencies: two repositories, a
 * series of use cases, an AnalyticsWrapper, SharedStorageUtils and a CoroutineDispatcher. The
 * constructor and create() only store javax.inject.Provider handles, so no dependency is resolved
 * until get() runs. Each get() asks all eighteen providers for a value, in parameter order, and
 * hands the results to newInstance(). newInstance() passes them unchanged, in the same positions,
 * to the delegate's constructor. Callers that already hold the objects can call newInstance()
 * directly and skip the providers.
 */
package com.vallelix.viewmodel.delegates.messageactions;

import com.vallelix.feature.news.usecase.DuplicateNewsUseCase;
import com.vallelix.storage.repository.MessageRepository;
import com.vallelix.storage.repository.message.MessageTranslationRepository;
import com.vallelix.usecase.AllowCommentsForMessageUseCase;
import com.vallelix.usecase.AllowReactionsForMessageUseCase;
import com.vallelix.usecase.DeleteMessageUseCaseRx;
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo;
import com.vallelix.usecase.LockMessageUseCaseRx;
import com.vallelix.usecase.PinMessageUseCase;
import com.vallelix.usecase.ReactMessageUseCase;
import com.vallelix.usecase.ReportInappropriateContentUseCase;
import com.vallelix.usecase.ReportUserUseCase;
import com.vallelix.usecase.SubscribeToMessageUseCaseRx;
import com.vallelix.usecase.TranslateMessageUseCase;
import com.vallelix.usecase.UnpinMessageUseCase;
import com.vallelix.usecase.kvi.AnalyticsWrapper;
import com.vallelix.util.SharedStorageUtils;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Implements the raw dagger.internal.Provider, so get() overrides it with
 * MessageActionsInteractorDelegate as a covariant return type. All fields are final and are set
 * once in the constructor, so one factory can serve any number of get() calls.
 */
public final class MessageActionsInteractorDelegate_Factory implements Provider {
  /**
   * Held unresolved, and get() is called on it only inside this factory's get(). Creating the
   * factory therefore never creates a repository.
   */
  private final javax.inject.Provider<MessageRepository> messageRepositoryProvider;

  /**
   * The pin and unpin use cases come from separate providers, and both are resolved on every get()
   * call whichever one the delegate later uses.
   */
  private final javax.inject.Provider<PinMessageUseCase> pinMessageUseCaseProvider;

  private final javax.inject.Provider<UnpinMessageUseCase> unpinMessageUseCaseProvider;

  /**
   * Its value goes in as the fourth constructor argument, which newInstance() names
   * lockMessageUseCase, without the Rx suffix.
   */
  private final javax.inject.Provider<LockMessageUseCaseRx> lockMessageUseCaseRxProvider;

  private final javax.inject.Provider<ReactMessageUseCase> reactMessageUseCaseProvider;

  private final javax.inject.Provider<AllowCommentsForMessageUseCase> allowCommentsForMessageUseCaseProvider;

  private final javax.inject.Provider<AllowReactionsForMessageUseCase> allowReactionsForMessageUseCaseProvider;

  /**
   * The field name drops the Rx suffix of its type. Its value is still the eighth constructor
   * argument.
   */
  private final javax.inject.Provider<SubscribeToMessageUseCaseRx> subscribeToMessageUseCaseProvider;

  /**
   * Its value is the ninth constructor argument, named deleteMessageUseCase in newInstance().
   */
  private final javax.inject.Provider<DeleteMessageUseCaseRx> deleteMessageUseCaseRxProvider;

  private final javax.inject.Provider<TranslateMessageUseCase> translateMessageUseCaseProvider;

  private final javax.inject.Provider<ReportInappropriateContentUseCase> reportInappropriateContentUseCaseProvider;

  private final javax.inject.Provider<ReportUserUseCase> reportUserUseCaseProvider;

  /**
   * The translation repository is the thirteenth argument, after the two reporting use cases. It
   * is kept apart from the message repository, which is first.
   */
  private final javax.inject.Provider<MessageTranslationRepository> messageTranslationRepositoryProvider;

  /**
   * The field and parameter names drop the Co suffix of the type. Its value is the fourteenth
   * constructor argument.
   */
  private final javax.inject.Provider<GetNavigationFromUrlAndDownloadFileUseCaseCo> getNavigationFromUrlAndDownloadFileUseCaseProvider;

  private final javax.inject.Provider<AnalyticsWrapper> analyticsWrapperProvider;

  private final javax.inject.Provider<DuplicateNewsUseCase> duplicateNewsUseCaseProvider;

  private final javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider;

  /**
   * Always the last argument. The factory passes the dispatcher along as resolved and does not
   * pick or wrap one.
   */
  private final javax.inject.Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * Stores the eighteen providers as given, without calling them or checking them for null. A null
   * provider only fails, with a NullPointerException, when get() dereferences it.
   */
  public MessageActionsInteractorDelegate_Factory(
      javax.inject.Provider<MessageRepository> messageRepositoryProvider,
      javax.inject.Provider<PinMessageUseCase> pinMessageUseCaseProvider,
      javax.inject.Provider<UnpinMessageUseCase> unpinMessageUseCaseProvider,
      javax.inject.Provider<LockMessageUseCaseRx> lockMessageUseCaseRxProvider,
      javax.inject.Provider<ReactMessageUseCase> reactMessageUseCaseProvider,
      javax.inject.Provider<AllowCommentsForMessageUseCase> allowCommentsForMessageUseCaseProvider,
      javax.inject.Provider<AllowReactionsForMessageUseCase> allowReactionsForMessageUseCaseProvider,
      javax.inject.Provider<SubscribeToMessageUseCaseRx> subscribeToMessageUseCaseProvider,
      javax.inject.Provider<DeleteMessageUseCaseRx> deleteMessageUseCaseRxProvider,
      javax.inject.Provider<TranslateMessageUseCase> translateMessageUseCaseProvider,
      javax.inject.Provider<ReportInappropriateContentUseCase> reportInappropriateContentUseCaseProvider,
      javax.inject.Provider<ReportUserUseCase> reportUserUseCaseProvider,
      javax.inject.Provider<MessageTranslationRepository> messageTranslationRepositoryProvider,
      javax.inject.Provider<GetNavigationFromUrlAndDownloadFileUseCaseCo> getNavigationFromUrlAndDownloadFileUseCaseProvider,
      javax.inject.Provider<AnalyticsWrapper> analyticsWrapperProvider,
      javax.inject.Provider<DuplicateNewsUseCase> duplicateNewsUseCaseProvider,
      javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider,
      javax.inject.Provider<CoroutineDispatcher> dispatcherProvider) {
    // The order of these assignments has no effect, since none of them calls a provider. The order
    // that matters is the argument order in get() and newInstance().
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.pinMessageUseCaseProvider = pinMessageUseCaseProvider;
    this.unpinMessageUseCaseProvider = unpinMessageUseCaseProvider;
    this.lockMessageUseCaseRxProvider = lockMessageUseCaseRxProvider;
    this.reactMessageUseCaseProvider = reactMessageUseCaseProvider;
    this.allowCommentsForMessageUseCaseProvider = allowCommentsForMessageUseCaseProvider;
    this.allowReactionsForMessageUseCaseProvider = allowReactionsForMessageUseCaseProvider;
    this.subscribeToMessageUseCaseProvider = subscribeToMessageUseCaseProvider;
    this.deleteMessageUseCaseRxProvider = deleteMessageUseCaseRxProvider;
    this.translateMessageUseCaseProvider = translateMessageUseCaseProvider;
    this.reportInappropriateContentUseCaseProvider = reportInappropriateContentUseCaseProvider;
    this.reportUserUseCaseProvider = reportUserUseCaseProvider;
    this.messageTranslationRepositoryProvider = messageTranslationRepositoryProvider;
    this.getNavigationFromUrlAndDownloadFileUseCaseProvider = getNavigationFromUrlAndDownloadFileUseCaseProvider;
    this.analyticsWrapperProvider = analyticsWrapperProvider;
    this.duplicateNewsUseCaseProvider = duplicateNewsUseCaseProvider;
    this.sharedStorageUtilsProvider = sharedStorageUtilsProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * Each call resolves every provider once and builds a new delegate through newInstance().
   * Whether two delegates share a repository or a use case depends on how the providers passed in
   * are scoped, not on this factory.
   */
  @Override
  public MessageActionsInteractorDelegate get() {
    // Java evaluates arguments left to right, so the providers are called in field order. For
    // example, if the sixth provider throws, providers one to five have already run, seven to
    // eighteen are never asked, and no delegate is built.
    return newInstance(messageRepositoryProvider.get(), pinMessageUseCaseProvider.get(), unpinMessageUseCaseProvider.get(), lockMessageUseCaseRxProvider.get(), reactMessageUseCaseProvider.get(), allowCommentsForMessageUseCaseProvider.get(), allowReactionsForMessageUseCaseProvider.get(), subscribeToMessageUseCaseProvider.get(), deleteMessageUseCaseRxProvider.get(), translateMessageUseCaseProvider.get(), reportInappropriateContentUseCaseProvider.get(), reportUserUseCaseProvider.get(), messageTranslationRepositoryProvider.get(), getNavigationFromUrlAndDownloadFileUseCaseProvider.get(), analyticsWrapperProvider.get(), duplicateNewsUseCaseProvider.get(), sharedStorageUtilsProvider.get(), dispatcherProvider.get());
  }

  /**
   * Static equivalent of the constructor. It takes the same eighteen providers in the same order,
   * so wiring code can obtain a factory by method call.
   */
  public static MessageActionsInteractorDelegate_Factory create(
      javax.inject.Provider<MessageRepository> messageRepositoryProvider,
      javax.inject.Provider<PinMessageUseCase> pinMessageUseCaseProvider,
      javax.inject.Provider<UnpinMessageUseCase> unpinMessageUseCaseProvider,
      javax.inject.Provider<LockMessageUseCaseRx> lockMessageUseCaseRxProvider,
      javax.inject.Provider<ReactMessageUseCase> reactMessageUseCaseProvider,
      javax.inject.Provider<AllowCommentsForMessageUseCase> allowCommentsForMessageUseCaseProvider,
      javax.inject.Provider<AllowReactionsForMessageUseCase> allowReactionsForMessageUseCaseProvider,
      javax.inject.Provider<SubscribeToMessageUseCaseRx> subscribeToMessageUseCaseProvider,
      javax.inject.Provider<DeleteMessageUseCaseRx> deleteMessageUseCaseRxProvider,
      javax.inject.Provider<TranslateMessageUseCase> translateMessageUseCaseProvider,
      javax.inject.Provider<ReportInappropriateContentUseCase> reportInappropriateContentUseCaseProvider,
      javax.inject.Provider<ReportUserUseCase> reportUserUseCaseProvider,
      javax.inject.Provider<MessageTranslationRepository> messageTranslationRepositoryProvider,
      javax.inject.Provider<GetNavigationFromUrlAndDownloadFileUseCaseCo> getNavigationFromUrlAndDownloadFileUseCaseProvider,
      javax.inject.Provider<AnalyticsWrapper> analyticsWrapperProvider,
      javax.inject.Provider<DuplicateNewsUseCase> duplicateNewsUseCaseProvider,
      javax.inject.Provider<SharedStorageUtils> sharedStorageUtilsProvider,
      javax.inject.Provider<CoroutineDispatcher> dispatcherProvider) {
    // Returns a new factory on every call. Two factories built from the same providers produce
    // delegates independently of each other.
    return new MessageActionsInteractorDelegate_Factory(messageRepositoryProvider, pinMessageUseCaseProvider, unpinMessageUseCaseProvider, lockMessageUseCaseRxProvider, reactMessageUseCaseProvider, allowCommentsForMessageUseCaseProvider, allowReactionsForMessageUseCaseProvider, subscribeToMessageUseCaseProvider, deleteMessageUseCaseRxProvider, translateMessageUseCaseProvider, reportInappropriateContentUseCaseProvider, reportUserUseCaseProvider, messageTranslationRepositoryProvider, getNavigationFromUrlAndDownloadFileUseCaseProvider, analyticsWrapperProvider, duplicateNewsUseCaseProvider, sharedStorageUtilsProvider, dispatcherProvider);
  }

  /**
   * The path get() ends in, also usable on its own with already-resolved objects. The parameter
   * order must match the delegate constructor's, because the values are forwarded by position.
   */
  public static MessageActionsInteractorDelegate newInstance(MessageRepository messageRepository,
      PinMessageUseCase pinMessageUseCase, UnpinMessageUseCase unpinMessageUseCase,
      LockMessageUseCaseRx lockMessageUseCase, ReactMessageUseCase reactMessageUseCase,
      AllowCommentsForMessageUseCase allowCommentsForMessageUseCase,
      AllowReactionsForMessageUseCase allowReactionsForMessageUseCase,
      SubscribeToMessageUseCaseRx subscribeToMessageUseCase,
      DeleteMessageUseCaseRx deleteMessageUseCase, TranslateMessageUseCase translateMessageUseCase,
      ReportInappropriateContentUseCase reportInappropriateContentUseCase,
      ReportUserUseCase reportUserUseCase,
      MessageTranslationRepository messageTranslationRepository,
      GetNavigationFromUrlAndDownloadFileUseCaseCo getNavigationFromUrlAndDownloadFileUseCase,
      AnalyticsWrapper analyticsWrapper, DuplicateNewsUseCase duplicateNewsUseCase,
      SharedStorageUtils sharedStorageUtils, CoroutineDispatcher dispatcher) {
    // Forwards every argument in the position it arrived in. A null argument is not checked here
    // and reaches the constructor as is.
    return new MessageActionsInteractorDelegate(messageRepository, pinMessageUseCase, unpinMessageUseCase, lockMessageUseCase, reactMessageUseCase, allowCommentsForMessageUseCase, allowReactionsForMessageUseCase, subscribeToMessageUseCase, deleteMessageUseCase, translateMessageUseCase, reportInappropriateContentUseCase, reportUserUseCase, messageTranslationRepository, getNavigationFromUrlAndDownloadFileUseCase, analyticsWrapper, duplicateNewsUseCase, sharedStorageUtils, dispatcher);
  }
}
