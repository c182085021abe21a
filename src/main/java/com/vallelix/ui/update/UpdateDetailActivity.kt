/*
 * On creation, gets a view model from the application's provider and loads the update named by the
 * Intent extra. On destroy, it clears the view model.
 */
package com.vallelix.ui.update

import android.app.Activity
import android.os.Bundle
import com.vallelix.VallelixApplication
import com.vallelix.viewmodel.update.UpdateDetailViewModel

/** The update-detail screen of the message its Intent names. */
class UpdateDetailActivity : Activity() {
    lateinit var viewModel: UpdateDetailViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = (application as VallelixApplication).updateDetailViewModelProvider.get()
        // The extra is required: if it is missing, the !! throws a NullPointerException during
        // creation.
        viewModel.loadUpdate(intent.getStringExtra(EXTRA_MESSAGE_EID)!!)
    }

    override fun onDestroy() {
        viewModel.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_MESSAGE_EID = "message_eid"
    }
}
