package com.vallelix.ui.view

/** What the compose button offers: nothing, one action, or a menu of actions. */
sealed class FabState {
    data class SINGLE(val action: FabAction) : FabState()
    data class MULTIPLE(val actions: List<FabAction>) : FabState()
    data object NONE : FabState()
}

enum class FabAction { UPDATE, POLL, NEWS, START_CHAT, PUBLIC_EVENT }
