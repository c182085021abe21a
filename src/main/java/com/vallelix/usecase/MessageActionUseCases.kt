/*
 * Wraps single message actions as suspend use cases over the API. Most of them write the message
 * returned by the API into MessageRepository, so anything reading that message sees the new state.
 * Pinning and unpinning also reload the pinned list. Delete and report return the API result
 * without touching the repository. Translate caches its result in a separate translation
 * repository.
 */
package com.vallelix.usecase

import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.ReactableModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.message.MessageTranslationRepository
import java.time.LocalDateTime

/** Pins the message and reloads the pinned messages of its group, or of its network. */
class PinMessageUseCase(
    private val api: ApiService,
    private val messageRepository: MessageRepository,
    private val loadPinnedMessagesUseCase: LoadPinnedMessagesUseCase,
) {
    suspend operator fun invoke(networkEid: String, messageEid: String, conclusionTime: LocalDateTime?) {
        val message = api.pinMessage(networkEid, messageEid, conclusionTime)
        // Stores the returned message, which now carries its pinner, before the pinned list is
        // reloaded.
        messageRepository.put(message)
        // A container equal to the network is passed as null. For example, network n1 with
        // container g7 reloads g7's pinned list, while container n1 reloads the network's list.
        loadPinnedMessagesUseCase.execute(networkEid, message.containerEid.takeIf { it != networkEid })
    }
}

class UnpinMessageUseCase(
    private val api: ApiService,
    private val messageRepository: MessageRepository,
    private val loadPinnedMessagesUseCase: LoadPinnedMessagesUseCase,
) {
    suspend operator fun invoke(networkEid: String, messageEid: String) {
        val message = api.unpinMessage(networkEid, messageEid)
        messageRepository.put(message)
        // Uses the same container rule as pinning, so the list the message left is the one
        // reloaded.
        loadPinnedMessagesUseCase.execute(networkEid, message.containerEid.takeIf { it != networkEid })
    }
}

class LockMessageUseCaseRx(private val api: ApiService, private val messageRepository: MessageRepository) {
    /**
     * The API returns the updated message, and its lock state reaches the repository through put.
     */
    suspend operator fun invoke(messageEid: String, locked: Boolean) = messageRepository.put(api.setLocked(messageEid, locked))
}

class SubscribeToMessageUseCaseRx(private val api: ApiService, private val messageRepository: MessageRepository) {
    suspend operator fun invoke(messageEid: String, subscribed: Boolean) =
        messageRepository.put(api.setSubscribed(messageEid, subscribed))
}

class AllowCommentsForMessageUseCase(private val api: ApiService, private val messageRepository: MessageRepository) {
    suspend operator fun invoke(messageEid: String, commentable: Boolean) =
        messageRepository.put(api.setCommentable(messageEid, commentable))
}

class AllowReactionsForMessageUseCase(private val api: ApiService, private val messageRepository: MessageRepository) {
    suspend operator fun invoke(messageEid: String, reactable: Boolean) =
        messageRepository.put(api.setReactable(messageEid, reactable))
}

class ReactMessageUseCase(private val api: ApiService, private val messageRepository: MessageRepository) {
    suspend operator fun invoke(messageEid: String, reacted: Boolean, reactionType: ReactableModel.ReactionType) =
        messageRepository.put(api.react(messageEid, reacted, reactionType))
}

class DeleteMessageUseCaseRx(private val api: ApiService) {
    /**
     * Only calls the API; MessageRepository is not updated here.
     */
    suspend operator fun invoke(networkEid: String, messageEid: String) = api.deleteMessage(networkEid, messageEid)
}

/** Reports the message; with [block] the user no longer sees it. */
class ReportInappropriateContentUseCase(private val api: ApiService) {
    suspend operator fun invoke(networkEid: String, messageEid: String, block: Boolean) =
        api.reportMessage(networkEid, messageEid, block)
}

/** Reports the user; with [block] the user no longer sees their messages. */
class ReportUserUseCase(private val api: ApiService) {
    suspend operator fun invoke(networkEid: String, userEid: String, block: Boolean) = api.reportUser(networkEid, userEid, block)
}

/** The message's translation, fetched once and kept. */
class TranslateMessageUseCase(private val api: ApiService, private val messageTranslationRepository: MessageTranslationRepository) {
    /**
     * A stored translation skips the API. Otherwise the fetched translation is stored before it is
     * returned, so later calls for the same eid reuse it.
     */
    suspend operator fun invoke(messageEid: String): TranslationModel =
        messageTranslationRepository.get(messageEid) ?: api.translate(messageEid).also(messageTranslationRepository::put)
}
