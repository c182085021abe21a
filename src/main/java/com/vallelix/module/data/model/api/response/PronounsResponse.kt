/*
 * The server's pronoun choices, each an eid with its display label.
 */
package com.vallelix.module.data.model.api.response

data class PronounsResponse(val options: List<Options>) {
    data class Options(val eid: String, val label: String)
}
