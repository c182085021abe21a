package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.Optional
import kotlinx.coroutines.flow.Flow

internal fun TimelineInteractor.subscribeToDataFlowRestrictedLatest(
    optional: Optional<TimelineRestriction>,
    action: TimelineAction.LoadData
): Flow<TimelineResult> = returnRestrictedOr(
    optional,
    subscribeToDataFlowRestrictedAction(action)
)
