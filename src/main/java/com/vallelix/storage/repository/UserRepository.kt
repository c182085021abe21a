/*
 * Caches users by eid in a StateFlow and serves each one as an Optional stream, plus a filtered
 * stream for the signed-in user.
 */
package com.vallelix.storage.repository

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.extensions.filterSome
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

/** Users the app has loaded; each subscription fetches the user again. An unknown one is None. */
class UserRepository(private val api: ApiService, private val sharedStorageUtils: SharedStorageUtils) {
    private val users = MutableStateFlow<Map<String, UserModel>>(emptyMap())

    /**
     * Fetches in onStart, so the first value reflects the server; a failed fetch is swallowed, and
     * the cached user or None is emitted.
     */
    fun getUserByEidFlow(userEid: String): Flow<Optional<UserModel>> =
        users.map { it[userEid].toOptional() }
            .onStart { runCatching { api.getUser(userEid) }.onSuccess { user -> users.update { it + (userEid to user) } } }
            .distinctUntilChanged()

    /** The signed-in user, once loaded. */
    fun getActiveUserFlow(): Flow<UserModel> = flow {
        // The stored eid is read on each collection, not when the flow is made; filterSome drops
        // None, so nothing is emitted until the user is loaded.
        emitAll(getUserByEidFlow(sharedStorageUtils.getUserEid().orEmpty()).filterSome())
    }
}
