package com.vallelix.extensions

import android.content.Context
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * A medium date in the default zone and the app's locale, followed by the short time when
 * withTime is set, e.g. "12 May 2025" or "12 May 2025, 14:30".
 */
fun Instant.beautify(context: Context, withTime: Boolean): String {
    // Localized patterns: the locale decides order and separators.
    val formatter = if (withTime) {
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
    } else {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    }
    // The configuration's first locale; the zone is read per call, so a zone change applies next
    // time.
    return formatter
        .withLocale(context.resources.configuration.locales[0])
        .withZone(ZoneId.systemDefault())
        .format(this)
}
