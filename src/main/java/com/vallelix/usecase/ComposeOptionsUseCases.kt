package com.vallelix.usecase

import com.vallelix.extensions.filterSome
import com.vallelix.module.data.api.ApiService
import com.vallelix.storage.repository.GroupRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Works the compose options out from the permissions the network or the group carries. On another
 * user's timeline only a chat with that user can be started.
 */
class GetComposeOptionsUseCase(
    private val groupRepository: GroupRepository,
    private val networkRepositoryCo: NetworkRepositoryCo,
    private val sharedStorageUtils: SharedStorageUtils,
) {
    fun executeCo(networkEid: String, userEid: String?, containerEid: String, toggles: FeatureToggleModel): Flow<List<ComposeOption>> {
        // The network's own timeline uses the network's permissions. Any other container is looked
        // up as a group.
        val permissions = if (containerEid == networkEid) {
            networkRepositoryCo.getActiveNetworkFlow().filterSome().map { it.permissions }
        } else {
            groupRepository.getGroupFlow(containerEid).filterSome().map { it.permissions }
        }
        return permissions.map { permission ->
            val options = ComposeOption.fromPermissions(permission)
            // On the user's own timeline, or with no user, all options stay. On another user's
            // timeline only chat is left, and nothing at all if chat is not permitted.
            if (userEid != null && userEid != sharedStorageUtils.getUserEid()) {
                options.filter { it == ComposeOption.ComposePrivateMessage }
            } else {
                options
            }
        }
    }
}

/** Asks the server what the user may post in the container. */
class ToggledGetComposeOptionsUseCase(private val api: ApiService) {
    /**
     * The server's option names are joined with commas so they go through the same permission
     * matching as the local case.
     */
    fun executeCo(networkEid: String, userEid: String?, containerEid: String, toggles: FeatureToggleModel): Flow<List<ComposeOption>> =
        flow { emit(ComposeOption.fromPermissions(api.getPostableOptions(networkEid, containerEid).joinToString(","))) }
}
