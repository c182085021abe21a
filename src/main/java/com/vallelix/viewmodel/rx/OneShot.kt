package com.vallelix.viewmodel.rx

/**
 * An event carried by a state, such as an error or a navigation, that the screen handles once
 * rather than each time the same state is rendered. Two events are never equal.
 */
class OneShot<out T>(val value: T?) {
    companion object {
        /**
         * A new instance on each call, so two empty events are unequal.
         */
        fun <T> empty(): OneShot<T> = OneShot(null)
    }
}
