package com.vallelix.util

/** A value that exists only while its feature is switched on. */
sealed class FeatureToggle<out T> {
    data class Enabled<T>(val value: T) : FeatureToggle<T>()
    /**
     * Holds no value; as FeatureToggle<Nothing> it fits any FeatureToggle<T>, since T is
     * covariant.
     */
    data object Disabled : FeatureToggle<Nothing>()
}
