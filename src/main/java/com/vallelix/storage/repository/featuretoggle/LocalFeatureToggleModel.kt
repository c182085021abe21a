package com.vallelix.storage.repository.featuretoggle

/** Feature toggles set on this device rather than by the server. */
data class LocalFeatureToggleModel(
    val postableOptionsEndpoint: Boolean = false,
    val taskAssigneesFilter: Boolean = false,
)
