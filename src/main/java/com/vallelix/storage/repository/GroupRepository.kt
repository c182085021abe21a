/*
 * Caches groups by eid in a StateFlow and serves each one as an Optional stream.
 */
package com.vallelix.storage.repository

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.GroupModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update

/** Groups the app has loaded; each subscription fetches the group again. An unknown one is None. */
class GroupRepository(private val api: ApiService) {
    private val groups = MutableStateFlow<Map<String, GroupModel>>(emptyMap())

    /**
     * onStart fetches before the cache is read, so the first value is the fresh group; a failed
     * fetch is swallowed, and the cached group, or None, is emitted instead.
     */
    fun getGroupFlow(groupEid: String): Flow<Optional<GroupModel>> =
        groups.map { it[groupEid].toOptional() }
            .onStart { runCatching { api.getGroup(groupEid) }.onSuccess { group -> groups.update { it + (groupEid to group) } } }
            .distinctUntilChanged()
}
