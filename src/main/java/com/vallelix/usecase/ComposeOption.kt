package com.vallelix.usecase

import com.vallelix.util.PermissionUtil

/** What the user may post, each with the permission that allows it. */
enum class ComposeOption(val permission: String) {
    ComposeUpdate("create_update"),
    ComposePoll("create_poll"),
    ComposeNews("create_news"),
    ComposePrivateMessage("start_chat"),
    ComposePublicEvent("create_event");

    companion object {
        /**
         * This keeps declaration order, so reordering the entries reorders the offered options.
         */
        fun fromPermissions(permissions: String): List<ComposeOption> =
            entries.filter { PermissionUtil.hasAnyPermissions(permissions, it.permission) }
    }
}
