package com.vallelix.module.data.model.api.response

/**
 * With only eid, name and host: no permissions, pronouns shown, translation on.
 */
data class NetworkResponse(
    val eid: String,
    val name: String,
    val host: String,
    /** Comma-separated permissions of the signed-in user in this network. */
    val permissions: String = "",
    val isSmall: Boolean = false,
    val showPronouns: Boolean = true,
    val isTranslationEnabled: Boolean = true,
)
