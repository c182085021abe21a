/*
 * Holds translations in a StateFlow map keyed by message eid.
 */
package com.vallelix.storage.repository.message

import com.vallelix.module.data.model.domain.TranslationModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** The translations the user asked for, by message eid. */
class MessageTranslationRepository {
    private val translations = MutableStateFlow<Map<String, TranslationModel>>(emptyMap())

    /**
     * Reads the current snapshot only; null when none was stored or it was removed.
     */
    fun get(messageEid: String): TranslationModel? = translations.value[messageEid]

    /**
     * A newer translation of the same message replaces the older one.
     */
    fun put(translation: TranslationModel) = translations.update { it + (translation.messageEid to translation) }

    fun remove(messageEid: String) = translations.update { it - messageEid }
}
