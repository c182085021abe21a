/*
 * Keeps the session's network in a state flow that is fetched again from the API each time a
 * collector subscribes.
 */
package com.vallelix.storage.repository.network

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart

/** The network of the session, fetched on each subscription; None when there is none. */
class NetworkRepositoryCo(private val api: ApiService, private val sharedStorageUtils: SharedStorageUtils) {
    /**
     * null means not loaded yet and is filtered out; None is a loaded value, set when no network
     * eid is stored.
     */
    private val activeNetwork = MutableStateFlow<Optional<NetworkResponse>?>(null)

    fun getActiveNetworkFlow(): Flow<Optional<NetworkResponse>> =
        activeNetwork.filterNotNull().onStart {
            // Runs before each collection, so every new collector triggers a fetch. Existing
            // collectors see the result too, unless it equals the current value.
            activeNetwork.value = sharedStorageUtils.getNetworkEid()?.let { api.getNetwork(it) }.toOptional()
        }
}
