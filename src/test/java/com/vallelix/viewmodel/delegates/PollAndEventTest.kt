/*
 * Drives poll and event actions through the timeline view model under Robolectric and checks the
 * rebuilt tiles. It covers vote animations and percentages, an ended poll refusing votes, event
 * responses moving the counts and the reminder, and a cancelled event refusing responses until it
 * is reinstated. Each test starts from freshly seeded content and waits on the state flow rather
 * than on the calls themselves.
 */
package com.vallelix.viewmodel.delegates

import com.vallelix.TestContent
import com.vallelix.TestContent.NETWORK
import com.vallelix.TestContent.await
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.ATTEND
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.DECLINE
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.EventTileUiModel.Status
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.PollTileUiModel.PollAnimation.FirstVote
import com.vallelix.ui.models.PollTileUiModel.PollAnimation.VoteChanged
import com.vallelix.ui.models.Reminder
import com.vallelix.ui.timeline.TimelineActivity
import com.vallelix.util.FeatureToggle
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.timeline.TimelineState
import com.vallelix.viewmodel.timeline.TimelineViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PollAndEventTest {
    private lateinit var vm: TimelineViewModel

    @Before
    fun openTimeline() {
        TestContent.seed()
        vm = Robolectric.buildActivity(TimelineActivity::class.java).setup().get().viewModel
        // Waits for the event tile. The helpers below look tiles up by eid and throw
        // NoSuchElementException if one is missing.
        vm.state.await { s -> s.items.any { it.eid == "m-event" } }
    }

    private fun TimelineState.poll() = items.first { it.eid == "m-poll" } as PollTileUiModel
    private fun TimelineState.event() = items.first { it.eid == "m-event" } as EventTileUiModel
    private fun PollTileUiModel.percentages() = answers.map { it.percentage }

    /** The next poll tile [pollAction] carries after [before]. */
    private fun nextPollAction(before: OneShot<PollTileUiModel>) = vm.state.await { it.pollAction !== before }.pollAction.value!!

    @Test
    fun votingRebuildsThePollTileWithItsAnimation() {
        // Keeps the current event so the next await can tell a new one apart. OneShot does not
        // override equals, so !== detects a new event even when it carries an equal tile.
        var shown = vm.state.value.pollAction
        vm.vote(NETWORK, "m-poll", "a-2")
        var tile = nextPollAction(shown)
        assertEquals(FirstVote, tile.animateChanges)
        // The expected splits run 60/40 after voting for a-2, 80/20 after switching to a-1, and
        // 75/25 after retracting. 75/25 is also the split the untouched poll keeps in the
        // ended-poll test.
        assertEquals(listOf(60, 40), tile.percentages())
        assertEquals(listOf(false, true), tile.answers.map { it.hasUserVoted })
        // The listed tile is awaited on its own rather than assumed to match the tile pollAction
        // carried.
        vm.state.await { it.poll().percentages() == listOf(60, 40) }

        shown = vm.state.value.pollAction
        vm.vote(NETWORK, "m-poll", "a-1")
        tile = nextPollAction(shown)
        // A second vote by the same user animates as a change, not as a first vote.
        assertEquals(VoteChanged, tile.animateChanges)
        assertEquals(listOf(80, 20), tile.percentages())
        vm.state.await { it.poll().answers[0].hasUserVoted }

        shown = vm.state.value.pollAction
        vm.retractVote(NETWORK, "m-poll")
        tile = nextPollAction(shown)
        assertEquals(VoteChanged, tile.animateChanges)
        assertEquals(listOf(75, 25), tile.percentages())
        assertTrue(vm.state.await { !it.poll().hasUserVoted }.poll().answers.none { it.hasUserVoted })
    }

    @Test
    fun anEndedPollRanksItsWinnerAndTakesNoVotes() {
        vm.endPoll(NETWORK, "m-poll")
        // Once the poll ends, only the first answer is ranked.
        val poll = vm.state.await { it.poll().isEnded }.poll()
        assertEquals(listOf(true, false), poll.answers.map { it.isRanked })

        // Keeps the current error event so the next one can be detected by identity.
        val error = vm.state.value.throwable
        vm.vote(NETWORK, "m-poll", "a-2")
        val failed = vm.state.await { it.throwable !== error }
        // Voting on an ended poll fails with IllegalStateException and leaves the percentages
        // unchanged.
        assertTrue(failed.throwable.value is IllegalStateException)
        assertEquals(listOf(75, 25), failed.poll().percentages())
    }

    @Test
    fun anEventResponseMovesTheCountsAndTheReminder() {
        vm.changeEventStatus(NETWORK, vm.state.value.event(), ATTEND)
        var event = vm.state.await { it.event().status == Status.Active(ATTEND) }.event()
        // Attending counts one attendee, and the reminder becomes settable but stays inactive.
        assertEquals(mapOf(ATTEND to 1), event.respondersCount)
        assertEquals(FeatureToggle.Enabled(Reminder(isActive = false, canSet = true)), event.reminder)

        vm.changeEventStatus(NETWORK, event, DECLINE)
        event = vm.state.await { it.event().status == Status.Active(DECLINE) }.event()
        // Switching to DECLINE moves the single response rather than adding a second one, and the
        // reminder can no longer be set.
        assertEquals(mapOf(DECLINE to 1), event.respondersCount)
        assertEquals(FeatureToggle.Enabled(Reminder(isActive = false, canSet = false)), event.reminder)
    }

    @Test
    fun aCancelledEventTakesNoResponseUntilReinstated() {
        vm.cancelEvent(NETWORK, "m-event")
        // Keeps the cancelled state so its error event can be told apart from the failure that
        // follows.
        val cancelled = vm.state.await { it.event().status == Status.Cancelled }
        vm.changeEventStatus(NETWORK, cancelled.event(), ATTEND)
        val failed = vm.state.await { it.throwable !== cancelled.throwable }
        assertTrue(failed.throwable.value is IllegalStateException)
        assertEquals(Status.Cancelled, failed.event().status)

        vm.reinstateEvent(NETWORK, "m-event")
        // After reinstating, the status comes back as Active(null), with no response recorded.
        vm.state.await { it.event().status == Status.Active(null) }
        vm.changeEventStatus(NETWORK, vm.state.value.event(), ATTEND)
        assertEquals(mapOf(ATTEND to 1), vm.state.await { it.event().status == Status.Active(ATTEND) }.event().respondersCount)
    }
}
