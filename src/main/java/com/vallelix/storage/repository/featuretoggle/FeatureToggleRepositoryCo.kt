package com.vallelix.storage.repository.featuretoggle

import android.content.Context
import com.google.gson.Gson
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.api.response.FeaturesResponse
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The server's features of the session's network merged with the local toggles, which live in
 * SharedPreferences under their field names. A network that gives no features has all of them off.
 */
class FeatureToggleRepositoryCo(
    context: Context,
    private val api: ApiService,
    private val sharedStorageUtils: SharedStorageUtils,
) {
    private val preferences = context.getSharedPreferences(LOCAL_TOGGLES, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Cold: each collection refetches the features and emits one combined model.
     */
    fun getCombinedTogglesFlow(): Flow<FeatureToggleModel> = flow {
        // No network eid or a failed fetch parses an empty JSON object, read as all server
        // features off.
        val json = sharedStorageUtils.getNetworkEid()?.let { runCatching { api.getFeatures(it) }.getOrNull() } ?: "{}"
        // Keys are the model's field names; an unset key reads false.
        val localToggles = LocalFeatureToggleModel(
            postableOptionsEndpoint = preferences.getBoolean("postableOptionsEndpoint", false),
            taskAssigneesFilter = preferences.getBoolean("taskAssigneesFilter", false),
        )
        emit(FeatureToggleModel.getCombinedToggles(gson.fromJson(json, FeaturesResponse::class.java), localToggles))
    }

    companion object {
        const val LOCAL_TOGGLES = "local_feature_toggles"
    }
}
