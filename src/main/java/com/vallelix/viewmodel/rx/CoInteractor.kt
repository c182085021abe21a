package com.vallelix.viewmodel.rx

import kotlinx.coroutines.flow.Flow

/** Turns a screen's actions into results. */
interface CoInteractor<A : Action, R : Result> {
    /**
     * Takes the whole action stream and returns one result stream for it.
     */
    fun actionProcessor(action: Flow<A>): Flow<R>
}
