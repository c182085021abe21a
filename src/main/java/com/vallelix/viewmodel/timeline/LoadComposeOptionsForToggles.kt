/*
 * Loads compose options for the action's network, user and container, picking the use case by a
 * feature toggle, and emits each list as a ComposeOptions result.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

@OptIn(ExperimentalCoroutinesApi::class)
internal class LoadComposeOptionsForToggles(private val action: TimelineAction.LoadComposeOptions, private val interactor: TimelineInteractor) {
    suspend operator fun invoke(collector: FlowCollector<TimelineResult>, model: FeatureToggleModel) {
        collector.emitAll(
                if (model.postableOptionsEndpoint) {
                    interactor.toggledGetComposeOptionsUseCase.executeCo(action.networkEid, action.userEid, action.containerEid, model)
                } else {
                    interactor.getComposeOptionsUseCase.executeCo(action.networkEid, action.userEid, action.containerEid, model)
                }.map { TimelineResult.ComposeOptions(composeOptions = it) }
                        .catch { exception -> emit(TimelineResult.ComposeOptions(exception = exception)) }
        )
    }
}
