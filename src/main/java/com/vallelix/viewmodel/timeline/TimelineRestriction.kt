package com.vallelix.viewmodel.timeline

/** Why a timeline shows no messages, or Unrestricted. */
sealed class TimelineRestriction {
    /**
     * Each is a data object, so a restriction carries no detail beyond its kind.
     */
    data object Unrestricted : TimelineRestriction()
    data object LoggedOut : TimelineRestriction()
    data object NotSubscribed : TimelineRestriction()
    data object Small : TimelineRestriction()
}
