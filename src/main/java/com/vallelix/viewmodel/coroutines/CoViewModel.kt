package com.vallelix.viewmodel.coroutines

import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.CoInteractor
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan

/**
 * Runs the interactor's action processor over the posted actions and folds its results with
 * [stateReducer], starting from [defaultState]. The processor starts on the first use of [state]
 * or [postAction]; it subscribes to the actions before that call returns, so no action is lost.
 */
abstract class CoViewModel<A : Action, R : Result, S : Any>(private val interactor: CoInteractor<A, R>) {

    abstract val defaultState: S

    abstract fun stateReducer(): (S, R) -> S

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Unconfined runs the
     * processor on the caller's thread up to its first suspension, which subscribes it before the
     * lazy block returns.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    /**
     * With 64 actions waiting, tryEmit returns false instead of suspending, and postAction then
     * throws.
     */
    private val actions = MutableSharedFlow<A>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.SUSPEND)

    private val mutableState by lazy {
        // scan emits defaultState first, the same value the state flow starts with.
        MutableStateFlow(defaultState).also { stateFlow ->
            interactor.actionProcessor(actions)
                .scan(defaultState, stateReducer())
                .onEach { stateFlow.value = it }
                .launchIn(scope)
        }
    }

    val state: StateFlow<S> get() = mutableState.asStateFlow()

    fun postAction(action: A) {
        // Reading mutableState starts the processor first, because a shared flow with no
        // subscriber drops what is emitted.
        mutableState
        check(actions.tryEmit(action)) { "Too many actions waiting" }
    }

    /** Stops processing; the view model is not used after this. */
    fun clear() = scope.cancel()
}
