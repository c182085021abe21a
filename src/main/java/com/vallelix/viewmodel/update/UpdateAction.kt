/*
 * Defines the actions that ask for an update message to load.
 */
package com.vallelix.viewmodel.update

import com.vallelix.viewmodel.rx.Action

sealed class UpdateAction : Action {
    data class LoadData(val messageEid: String, val withTranslation: Boolean) : UpdateAction()
}
