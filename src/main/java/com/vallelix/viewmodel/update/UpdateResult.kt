/*
 * Results of loading one update for the detail screen. They come as a start, then one or more
 * successes with a finish after the first, or as a failure after the start.
 */
package com.vallelix.viewmodel.update

import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.AppUpdateModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.viewmodel.rx.Result

sealed class UpdateResult : Result {
    /**
     * Emitted before the message is fetched.
     */
    data object LoadingStarted : UpdateResult()
    data object LoadingFinished : UpdateResult()
    /**
     * Wraps any failure of the load, including a message that turns out not to be an update.
     */
    data class LoadingFailed(val throwable: Throwable) : UpdateResult()

    /** Exactly one of [update] and [appUpdate] is set. */
    data class LoadingSucceed(
        val update: UpdateModel?,
        val appUpdate: AppUpdateModel?,
        val translation: TranslationModel?,
        val activeUserEid: String?,
        val featureToggleModel: FeatureToggleModel,
        val networkResponse: NetworkResponse,
        val pronounsList: List<PronounsResponse.Options>?,
    ) : UpdateResult()
}
