package com.vallelix.viewmodel.timeline

import kotlinx.coroutines.flow.FlowCollector

// Emits whether the requested user is the container of the timeline being loaded.
internal suspend fun TimelineInteractor.emitIsUserTimeline(
    collector: FlowCollector<Boolean>,
    action: TimelineAction.LoadData
) {
    // Emits exactly one value per call; comparing with a null userEid is true only if the
    // container eid is also null.
    collector.emit(
        action.userEid == getContainerEid(action.feedFilter, action.userEid, action.groupEid)
    )
}
