/*
 * Robolectric tests of the update detail screen. Each test launches UpdateDetailActivity with a
 * message eid in its intent, takes the activity's view model and waits on its state. The seed runs
 * before every test through @Before, and messages added later go to TestContent.server. The tests
 * cover full updates, app updates, failures and retries, menu actions, translation, and how report
 * results reach the toast and error events.
 */
package com.vallelix.viewmodel.update

import android.content.Intent
import com.vallelix.TestContent
import com.vallelix.TestContent.NETWORK
import com.vallelix.TestContent.await
import com.vallelix.module.data.model.domain.AttachmentModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.update.UpdateDetailActivity
import nl.vallelix.str.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateDetailTest {
    @Before
    fun seed() {
        TestContent.seed()
    }

    /**
     * setup() runs the activity through its start-up lifecycle before its view model is read.
     */
    private fun open(messageEid: String): UpdateDetailViewModel {
        val intent = Intent(TestContent.app, UpdateDetailActivity::class.java)
            .putExtra(UpdateDetailActivity.EXTRA_MESSAGE_EID, messageEid)
        return Robolectric.buildActivity(UpdateDetailActivity::class.java, intent).setup().get().viewModel
    }

    private fun UpdateDetailViewModel.loaded() = state.await { !it.isLoading }

    @Test
    fun theActivityShowsTheFullUpdate() {
        // Thirty repeats make a 450-character body, and the tile must show it whole.
        val body = "A long update. ".repeat(30)
        // One pdf attachment, expected back as a File with the same url and mime type.
        val pdf = AttachmentModel("plan.pdf", "https://vallelix.example/plan.pdf", "application/pdf")
        TestContent.server.addMessage(
            UpdateModel(TestContent.base("m-long", MessageModel.Type.UPDATE, 7, body).copy(attachments = listOf(pdf)))
        )
        val state = open("m-long").loaded()
        val tile = state.updateTile!!
        assertFalse(state.isFailed)
        // A plain update fills updateTile and leaves appUpdateTile null; m-app below is the
        // reverse.
        assertNull(state.appUpdateTile)
        assertEquals(body, tile.body.text.toString())
        assertNull(tile.bubble)
        assertEquals(listOf(AttachmentUiModel.File("plan.pdf", pdf.url, pdf.mimeType)), tile.attachments)
        // The author's name and pronoun are expected on the tile for the seeded author.
        assertEquals("Grace Hopper", tile.authorName)
        assertEquals("she/her", tile.pronoun)
        assertNull(tile.translation)
    }

    @Test
    fun theActivityShowsAnAppUpdate() {
        val state = open("m-app").loaded()
        assertNull(state.updateTile)
        assertEquals("Build 42 passed", state.appUpdateTile!!.body.text.toString())
        assertNull(state.appUpdateTile!!.bubble)
    }

    @Test
    fun anUnknownOrNonUpdateMessageFailsAndARetryRecovers() {
        val vm = open("m-missing")
        // An unknown eid ends loading as failed with no tile.
        assertTrue(vm.loaded().isFailed)
        assertNull(vm.state.value.updateTile)

        // loadUpdate on the same view model retries; its wait also needs isFailed cleared, so the
        // earlier failure cannot satisfy it.
        vm.loadUpdate("m-update")
        assertNotNull(vm.state.await { it.updateTile != null && !it.isLoading && !it.isFailed }.updateTile)

        // m-poll exists but is a poll, so loading it as an update fails too.
        vm.loadUpdate("m-poll")
        assertTrue(vm.state.await { it.isFailed }.isFailed)
    }

    @Test
    fun theTileFollowsTheMenusActions() {
        // With only the lock permission, the menu offers LOCK then SUBSCRIBE, in that order.
        TestContent.server.addMessage(UpdateModel(TestContent.base("m-lockable", MessageModel.Type.UPDATE, 7, "", permissions = "lock")))
        val vm = open("m-lockable")
        assertEquals(listOf(OptionType.LOCK, OptionType.SUBSCRIBE), vm.loaded().updateTile!!.options)
        vm.changeSubscribed(NETWORK, "m-lockable", true)
        vm.state.await { it.updateTile!!.isSubscribed }
        vm.changeLocked(NETWORK, "m-lockable", MessageModel.Type.UPDATE, true)
        vm.state.await { it.updateTile!!.restrictionState.isLocked }
    }

    @Test
    fun translateReloadsTheUpdateWithItsTranslation() {
        val vm = open("m-update")
        vm.loaded()
        vm.translate(NETWORK, "m-update")
        val tile = vm.state.await { it.updateTile?.translation != null }.updateTile!!
        assertEquals("[translated] Release is out", tile.translation!!.text)
        // The body keeps the original text, and the translation is held beside it.
        assertEquals("Release is out", tile.body.text.toString())
    }

    @Test
    fun delegateResultsReachTheToastAndErrorEvents() {
        val vm = open("m-update")
        val before = vm.loaded()
        vm.reportMessage(NETWORK, "m-update")
        // Events are compared by identity with the state before, so a new event counts even when
        // its text repeats an earlier one.
        val reported = vm.state.await { it.toastEvent !== before.toastEvent }
        assertEquals(TestContent.app.getString(R.string.report_message_success), reported.toastEvent.value)

        // u-nobody was never seeded, so the report fails with NoSuchElementException.
        vm.reportUser(NETWORK, "u-nobody")
        val failed = vm.state.await { it.errorEvent !== before.errorEvent }
        assertTrue(failed.errorEvent.value is NoSuchElementException)
        // The same toast event object shows the failed report produced no toast.
        assertTrue(failed.toastEvent === reported.toastEvent)
    }
}
