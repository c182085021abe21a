package com.vallelix.ui.state

import java.util.UUID

/** A screen state that carries an id of its own, new for each state built. */
interface UiStateWithId {
    val uiStateId: String
}

class UiStateWithIdDelegate : UiStateWithId {
    /**
     * Each delegate gets a fresh random id, so two states with equal content still differ by id.
     */
    override val uiStateId: String = UUID.randomUUID().toString()
}
