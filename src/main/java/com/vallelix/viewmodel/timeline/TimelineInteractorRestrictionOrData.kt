/*
 * Passes the restriction check result and the flow from deferSubscribeToData to
 * returnRestrictedOr, which decides between them.
 */
package com.vallelix.viewmodel.timeline

import com.gojuno.koptional.Optional
import kotlinx.coroutines.flow.Flow

internal fun TimelineInteractor.restrictionOrData(
    maybeRestricted: Optional<TimelineRestriction>,
    action: TimelineAction.LoadData
): Flow<TimelineResult> = returnRestrictedOr(
    maybeRestricted,
    deferSubscribeToData(action)
)
