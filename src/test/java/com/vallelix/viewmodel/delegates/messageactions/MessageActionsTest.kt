/*
 * Robolectric tests of the timeline view model's per-message actions: pinning,
 * lock/subscribe/comment/reaction changes, delete, duplicate, report and block, translation,
 * navigation and downloads. Each test calls an action, waits on the view model's state flow until
 * a predicate holds, and often then checks the seeded server directly. Every test instance seeds
 * the server and takes a new view model whose timeline starts loading at once. The init block
 * holds until the seeded timeline and both pinned items are in, so each test starts from a loaded
 * timeline.
 */
package com.vallelix.viewmodel.delegates.messageactions

import android.app.DownloadManager
import android.content.Context
import com.vallelix.TestContent
import com.vallelix.TestContent.GRACE
import com.vallelix.TestContent.NETWORK
import com.vallelix.TestContent.app
import com.vallelix.TestContent.await
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.ReactableModel.ReactionType.LIKE
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Reactions
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.navigation.NavigateToEditMessage
import com.vallelix.ui.navigation.NavigateToMessage
import com.vallelix.ui.navigation.NavigateToRecipients
import com.vallelix.ui.navigation.NavigateToUrl
import com.vallelix.viewmodel.timeline.TimelineState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActionsTest {
    /**
     * JUnit builds a new instance for each test method, so this seeding runs again per test. It
     * must stay above vm because Kotlin runs property initializers and init blocks in declaration
     * order, and the view model starts loading as soon as it is built.
     */
    private val server = TestContent.seed()
    /**
     * initTimeline starts the first load, and the `!!` makes a null from the factory fail the test
     * at construction.
     */
    private val vm = app.timelineViewModelFactory.get()!!.apply { initTimeline() }

    /**
     * Returns the first state that satisfies the predicate, which is why callers read fields such
     * as throwable or toastBarText off the result.
     */
    private fun await(predicate: (TimelineState) -> Boolean) = vm.state.await(predicate)
    private fun eids(state: TimelineState) = state.items.map { it.eid }
    /**
     * Used inside await predicates on every state: first throws when no item has the eid
     * "m-update", and the cast throws if that item is not an update tile.
     */
    private fun TimelineState.tile() = items.first { it.eid == "m-update" } as UpdateTileUiModel
    /**
     * Compares the value held in the navigation event with ==, so an equal navigation already in
     * the state would satisfy the wait at once.
     */
    private fun navigated(to: NavigateTo) = await { it.navigateTo.value == to }
    private fun toast(text: String) = await { it.toastBarText.value == text }
    /**
     * Reads the server, not the view model, so it checks that the action reached the server; a
     * non-null pinner is what counts as pinned.
     */
    private fun pinnedOnServer(eid: String) = runBlocking { server.getMessage(eid).pinner != null }

    init {
        // pinnedItems is null until the pinned list arrives, hence the safe calls; the wait needs
        // exactly two pinned items.
        await { "m-update" in eids(it) && it.pinnedItems?.pinnedItems?.size == 2 }
    }

    @Test
    fun pinAndUnpin() {
        vm.pin(NETWORK, "m-poll", null, MessageModel.Type.POLL)
        // Waits for both the confirmation text and m-poll in the pinned list, so neither a stale
        // list nor the message alone can satisfy it.
        await { it.pinFinishedMessage.value == "Pinned to the top of the timeline" && it.pinnedItems!!.pinnedItems.any { p -> p.eid == "m-poll" } }
        assertTrue(pinnedOnServer("m-poll"))
        vm.unpin(NETWORK, "m-update")
        await { it.pinFinishedMessage.value == "Unpinned" && it.pinnedItems!!.pinnedItems.none { p -> p.eid == "m-update" } }
        assertFalse(pinnedOnServer("m-update"))
    }

    @Test
    fun tileFollowsChangedMessage() {
        // Each change is awaited before the next, so every predicate sees the tile after that one
        // change rather than a state from before it.
        vm.changeLocked(NETWORK, "m-update", MessageModel.Type.UPDATE, true)
        await { it.tile().restrictionState.isLocked }
        vm.changeSubscribed(NETWORK, "m-update", true)
        await { it.tile().isSubscribed }
        vm.changeCommentable(NETWORK, "m-update", false)
        await { !it.tile().interactions.isCommentable }
        // Reacting with LIKE gives a count of one LIKE and makes LIKE the user's own reaction.
        vm.changeReaction("m-update", true, LIKE)
        await { it.tile().reactions == Reactions(mapOf(LIKE to 1), LIKE) }
        vm.changeReaction(vm.state.value.tile(), LIKE) // the user's own reaction again takes it back
        // The expected empty map shows that a reaction type whose count falls to zero is dropped
        // rather than kept as 0, and the user's own reaction becomes null.
        await { it.tile().reactions == Reactions(emptyMap(), null) }
        vm.changeReactable(NETWORK, "m-update", false)
        await { !it.tile().interactions.isReactable }
    }

    @Test
    fun deleteTakesMessageOffTimeline() {
        vm.delete(NETWORK, "m-event", MessageModel.Type.EVENT)
        await { "m-event" !in eids(it) }
        // runCatching around runBlocking turns the server's exception for the deleted eid into a
        // failure result instead of failing the test.
        assertTrue(runCatching { runBlocking { server.getMessage("m-event") } }.isFailure)
    }

    @Test
    fun duplicateNewsPutsCopyOnTop() {
        vm.duplicate(NETWORK, "m-news", MessageModel.Type.NEWS)
        // The copy must be first in the list, not only present; the test expects the eid
        // m-news-copy-1 for the first duplicate.
        await { it.messageDuplicatedEvent.value != null && eids(it).first() == "m-news-copy-1" }
        // The copy keeps the original news title, read from the server and cast to NewsModel.
        assertEquals("Town hall", (runBlocking { server.getMessage("m-news-copy-1") } as NewsModel).title)
    }

    @Test
    fun reportAndBlock() {
        vm.reportMessage(NETWORK, "m-update")
        toast("Thanks, the message was reported")
        vm.reportUser(NETWORK, GRACE)
        toast("Thanks, the user was reported")
        vm.blockMessage(NETWORK, "m-poll")
        // Of the six seeded timeline items only m-poll goes, leaving five.
        await { it.toastBarText.value == "You will no longer see this message" && "m-poll" !in eids(it) && eids(it).size == 5 }
        vm.blockUser(NETWORK, GRACE)
        // Blocking GRACE empties the list, so every seeded message left is expected to be hers.
        await { it.toastBarText.value == "You will no longer see messages of this user" && it.items.isEmpty() }
        // Both live messages are added before the wait. Only the one whose author is switched to
        // ADA may show up, so a message built by base with its default author is expected to be
        // filtered out as a blocked user's even when it arrives live.
        server.addMessage(UpdateModel(TestContent.base("m-blocked-live", MessageModel.Type.UPDATE, 0, "")))
        server.addMessage(UpdateModel(TestContent.base("m-ada-live", MessageModel.Type.UPDATE, 0, "").copy(authorEid = TestContent.ADA)))
        assertEquals(listOf("m-ada-live"), eids(await { it.items.isNotEmpty() }))
    }

    @Test
    fun translationIsKeptUntilRemoved() {
        // The detail screen has its own view model, so these assertions show that a translation
        // asked for on the timeline is still what the detail screen gets later.
        val detail = app.updateDetailViewModelProvider.get()
        fun detailTranslation(text: String) {
            // withTranslation = true makes loadUpdate include the translation, and each call
            // reloads so the wait sees the current one.
            detail.loadUpdate("m-update", withTranslation = true)
            detail.state.await { it.updateTile?.translation?.text == text }
        }
        vm.translate(NETWORK, "m-update")
        vm.openRecipients(NETWORK, "m-update") // handled after the translation
        navigated(NavigateToRecipients(NETWORK, "m-update"))
        val message = runBlocking { server.getMessage("m-update") } as UpdateModel
        // The server's body changes after translating. If the translation were fetched again, the
        // detail would show the text ending in v2, so the first check proves the stored
        // translation is reused.
        server.addMessage(message.copy(base = message.base.copy(body = "Release is out, v2")))
        detailTranslation("[translated] Release is out") // kept, not fetched again
        vm.removeTranslation("m-update")
        // The edit navigation is awaited as a sign that removeTranslation, sent just before, has
        // been handled, as with openRecipients above.
        vm.openEditMessage("m-update", MessageModel.Type.UPDATE)
        navigated(NavigateToEditMessage("m-update", MessageModel.Type.UPDATE))
        // With the stored translation gone, the detail fetches a new one of the changed body.
        detailTranslation("[translated] Release is out, v2")
    }

    @Test
    fun navigation() {
        vm.openEditMessage("m-news", MessageModel.Type.NEWS)
        navigated(NavigateToEditMessage("m-news", MessageModel.Type.NEWS))
        vm.openRecipients(NETWORK, "m-news")
        navigated(NavigateToRecipients(NETWORK, "m-news"))
        // A messages link on the network's own domain opens the message inside the app; the same
        // path on another domain is handed on as an outside link.
        vm.handleUrlClick("https://vallelix.example/messages/m-poll")
        navigated(NavigateToMessage("m-poll"))
        vm.handleUrlClick("https://example.org/messages/m-poll")
        navigated(NavigateToUrl("https://example.org/messages/m-poll"))
    }

    @Test
    fun downloads() {
        // Robolectric's shadow of DownloadManager keeps the enqueued requests, which the test
        // reads back by index.
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        vm.downloadFile(AttachmentUiModel.File("plan.txt", "https://files.example/plan.txt", "text/plain"))
        // The toast event object itself is kept so that the second, identical "Download started"
        // toast can be told apart by identity below.
        val first = toast("Download started").toastBarText
        val request = shadowOf(downloads.getRequest(0))
        // map(Any::toString) compares the three fields as strings, whatever types the request
        // getters return.
        assertEquals(listOf("https://files.example/plan.txt", "plan.txt", "text/plain"),
            listOf(request.uri.toString(), request.title, request.mimeType).map(Any::toString))
        // A file link on the app's own domain starts a download instead of navigation; the test
        // expects the pdf type to be set although no type is passed.
        vm.handleUrlClick("https://vallelix.example/files/report.pdf")
        await { it.toastBarText !== first && it.toastBarText.value == "Download started" }
        assertEquals("application/pdf", shadowOf(downloads.getRequest(1)).mimeType)
        // For a non-http scheme the expected IllegalArgumentException arrives in the state's
        // throwable, and the request count staying at 2 shows nothing was enqueued.
        vm.startDownload("x.pdf", "ftp://files.example/x.pdf", "application/pdf")
        assertTrue(await { it.throwable.value != null }.throwable.value is IllegalArgumentException)
        assertEquals(2, downloads.requestCount)
    }

    @Test
    fun serverErrorGivesThrowableOnce() {
        vm.pin(NETWORK, "m-missing", null, MessageModel.Type.UPDATE)
        val error = await { it.throwable.value != null }.throwable
        // An unknown eid gives NoSuchElementException, and no pin confirmation is set.
        assertTrue(error.value is NoSuchElementException)
        assertNull(vm.state.value.pinFinishedMessage.value)
        // The stream goes on, and later results do not raise the error again.
        vm.openRecipients(NETWORK, "m-update")
        // assertSame compares the event object, so a later state carrying a new event with the
        // same error would fail it.
        assertSame(error, navigated(NavigateToRecipients(NETWORK, "m-update")).throwable)
    }
}
