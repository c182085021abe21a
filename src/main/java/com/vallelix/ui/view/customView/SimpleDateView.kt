package com.vallelix.ui.view.customView

import android.content.Context
import nl.vallelix.str.R

/**
 * Month and day arrive already formatted. This only places them into the localized string.
 */
object SimpleDateView {

    /** One end of a multi-day range, e.g. "May 12". */
    fun formatMultiDate(context: Context, month: String, day: String): String =
        context.getString(R.string.simple_date_month_day, month, day)
}
