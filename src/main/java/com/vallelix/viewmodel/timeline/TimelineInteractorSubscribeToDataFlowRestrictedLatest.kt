package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.Optional
import kotlinx.coroutines.flow.Flow

internal fun TimelineInteractor.subscribeToDataFlowRestrictedLatest(
    optional: Optional<RestrictedUser>,
    action: TimelineAction.LoadData
): Flow<Timeline> = returnRestrictedOr(
    optional,
    subscribeToDataFlowRestrictedAction(action)
)
