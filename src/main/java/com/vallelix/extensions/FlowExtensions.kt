package com.vallelix.extensions

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** The values of the Some emissions; None is skipped. */
fun <T : Any> Flow<Optional<T>>.filterSome(): Flow<T> = filterIsInstance<Some<T>>().map { it.value }

/**
 * Runs this flow for its work and passes on only its values of type [T]: a flow run for its side
 * effects emits none.
 */
inline fun <reified T> Flow<*>.toTypedFlow(): Flow<T> = filterIsInstance<T>()
