/*
 * Keeps the pronoun options in one StateFlow that the first collector fills from the server.
 */
package com.vallelix.feature.settings.profile.selection.pronouns

import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.api.response.PronounsResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart

/** The pronouns users can pick, loaded once. */
class PronounsRepository(private val api: ApiService) {
    /**
     * Null until a fetch succeeds; a failing getPronouns leaves it null, so the next collection
     * tries again.
     */
    private val pronouns = MutableStateFlow<List<PronounsResponse.Options>?>(null)

    fun getPronounsListFlow(networkEid: String?): Flow<List<PronounsResponse.Options>> =
        pronouns.filterNotNull().onStart {
            // Only the first successful fetch uses networkEid; later calls for another network get
            // the stored list.
            if (pronouns.value == null) pronouns.value = api.getPronouns(networkEid).options
        }
}
