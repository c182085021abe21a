package com.vallelix.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/** Pairs the latest value of this flow with the latest of [other], whenever either emits. */
fun <A, B> Flow<A>.combineLatestWithPair(other: Flow<B>): Flow<Pair<A, B>> = combine(this, other) { a, b -> a to b }
