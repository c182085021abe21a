package com.vallelix.util

object PermissionUtil {

    /**
     * True when any of names is one of the comma-separated entries of permissions. Entries are
     * trimmed and compared exactly, so "vote" does not match "view_votes".
     */
    fun hasAnyPermissions(permissions: String, vararg names: String): Boolean {
        // Blank entries from stray or trailing commas are dropped, so an empty string grants
        // nothing. With no names the result is false.
        val granted = permissions.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        return names.any { it in granted }
    }
}
