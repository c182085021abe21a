package com.vallelix.viewmodel.delegates

import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/**
 * Processes each action in turn; a processed action gives its result, if any, and a failed one
 * gives [onError] of its error, so the stream goes on.
 */
internal fun <A> Flow<A>.processEach(onError: (Throwable) -> Result, process: suspend (A) -> Result?): Flow<Result> =
    transform { action ->
        val result = try {
            process(action)
        } catch (e: CancellationException) {
            // Rethrown so that stopping the collector is not turned into an error result.
            throw e
        } catch (e: Exception) {
            // Other exceptions become a result and the next action still runs; Throwables that are
            // not Exceptions are not caught.
            onError(e)
        }
        // A null result emits nothing.
        if (result != null) emit(result)
    }
