/*
 * On creation, gets a timeline view model from the application's factory and starts it with the
 * group and user eids from the Intent extras. On destroy, it clears that view model.
 */
package com.vallelix.ui.timeline

import android.app.Activity
import android.os.Bundle
import com.vallelix.VallelixApplication
import com.vallelix.viewmodel.timeline.TimelineViewModel

/**
 * The timeline screen: the group's or the user's timeline its Intent names, else the network's.
 */
class TimelineActivity : Activity() {
    lateinit var viewModel: TimelineViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = (application as VallelixApplication).timelineViewModelFactory.get()!!
        // Either extra may be missing, in which case getStringExtra passes null.
        viewModel.initTimeline(intent.getStringExtra(EXTRA_GROUP_EID), intent.getStringExtra(EXTRA_USER_EID))
    }

    override fun onDestroy() {
        viewModel.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * The keys onCreate reads, so callers must build the Intent with these names.
         */
        const val EXTRA_GROUP_EID = "group_eid"
        const val EXTRA_USER_EID = "user_eid"
    }
}
