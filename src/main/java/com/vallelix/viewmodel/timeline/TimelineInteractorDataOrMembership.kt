/*
 * Chooses the timeline result flow for a load request: callers with permission get the data flow
 * built from the given toggle model, and others get group, toggle, active network, pronoun and
 * no-permission data flows combined.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.extensions.filterSome
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel

internal fun TimelineInteractor.dataOrMembership(
    hasPermission: Boolean,
    action: TimelineAction.LoadData,
    featureToggleModel: FeatureToggleModel
): Flow<TimelineResult> = when {
    // Only this branch uses featureToggleModel; the other branch reads toggles from the repository
    // itself.
    hasPermission -> dataWithPermission(action, featureToggleModel)
    else ->
        combine(
            groupFlow.asSharedFlow(),
            featureToggleRepository.getCombinedTogglesFlow(),
            networkRepositoryCo.getActiveNetworkFlow().filterSome(),
            pronounsRepository.getPronounsListFlow(null),
            dataWithoutPermission(action)
        )
}
