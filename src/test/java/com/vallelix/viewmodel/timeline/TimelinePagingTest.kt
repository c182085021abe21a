/*
 * Robolectric tests of the timeline view model's paging against a seeded server: refresh, loading
 * an older page by date cursor, the hasMore flag, per-filter lists and sorting changes. Each test
 * seeds first, optionally adds dated updates, then opens a view model and waits with settle until
 * the all-posts list has items and no load is running. Older pages are asked for with the sorted
 * date of the last all-posts item as cursor, so the expected lists are the six seeded items
 * followed by whatever is older.
 */
package com.vallelix.viewmodel.timeline

import com.vallelix.TestContent
import com.vallelix.TestContent.await
import com.vallelix.TestContent.base
import com.vallelix.module.data.model.domain.MessageModel.Type.UPDATE
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.module.data.model.domain.feed.FeedFilter.*
import com.vallelix.module.data.model.domain.feed.FeedSorting
import com.vallelix.ui.models.HasDate
import java.util.Date
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelinePagingTest {
    /**
     * The six seeded eids in the order the first all-posts page shows them under the default
     * sorting.
     */
    private val seeded = listOf("m-update", "m-news", "m-poll", "m-event", "m-app", "m-group")

    /**
     * Opens a new view model and starts its first load; call it only after seeding.
     */
    private fun open() = TestContent.app.timelineViewModelFactory.get()!!.also { it.initTimeline() }

    /**
     * Also checks that items is not empty, so it does not pass on the state before the first load
     * has begun.
     */
    private fun TimelineViewModel.settle() = state.await { it.items.isNotEmpty() && !it.allPostsListState.isLoading }

    /** [n] updates u-0, u-1 ..., [minutesAgo] old and a minute older each. */
    private fun addUpdates(n: Int, minutesAgo: Int) =
        repeat(n) { TestContent.server.addMessage(UpdateModel(base("u-$it", UPDATE, minutesAgo + it, "u$it"))) }

    /**
     * The cursor is the last all-posts item's sorted date; the cast fails if that item has no
     * date.
     */
    private fun TimelineViewModel.loadOlder() =
        loadMore(oldestCursor = (state.value.allPostsListState.items.last() as HasDate).sortedDate)

    @Test
    fun refreshShowsIsRefreshingThenTheNewestPageFromTheServer() {
        val server = TestContent.seed()
        val timeline = open().also { it.settle() }
        // Live updates put it on top; only the server's page puts it below the others
        server.addMessage(UpdateModel(base("m-late", UPDATE, 30, "")))
        timeline.refreshFeed()
        // Waiting for isRefreshing to go on first keeps the next wait from matching the state
        // before the refresh.
        timeline.state.await { it.allPostsListState.isRefreshing }
        val s = timeline.state.await { !it.allPostsListState.isRefreshing }
        // m-late is 30 minutes old, older than every seeded message, so it ends the list.
        assertEquals(seeded + "m-late", s.allPostsListState.items.map { it.eid })
    }

    @Test
    fun loadMoreAddsTheNextOlderPageBelowAndFlagsOnlyItsList() {
        TestContent.seed()
        // All ten updates are older than the seeded ones, so they are expected after the six
        // seeded items.
        addUpdates(10, 7)
        val timeline = open()
        assertTrue(timeline.settle().allPostsListState.hasMore)
        timeline.loadOlder()
        // The state captured while all posts are loading shows the news list not flagged, so
        // loading flags are kept per list.
        assertFalse(timeline.state.await { it.allPostsListState.isLoading }.newsListState.isLoading)
        val s = timeline.state.await { !it.allPostsListState.isLoading }
        assertEquals(seeded + (0..9).map { "u-$it" }, s.allPostsListState.items.map { it.eid })
    }

    @Test
    fun hasMoreTurnsFalseWhenTheServerHasNoOlderMessage() {
        TestContent.seed()
        addUpdates(4, 7)
        val timeline = open()
        assertTrue(timeline.settle().allPostsListState.hasMore)
        timeline.loadOlder()
        // Four older updates after the six seeded items give ten in all, and the state-level
        // hasMore is expected false as well.
        val s = timeline.state.await { !it.allPostsListState.hasMore && !it.allPostsListState.isLoading }
        assertFalse(s.hasMore)
        assertEquals(10, s.allPostsListState.items.size)
    }

    @Test
    fun aFeedFilterFillsOnlyItsOwnListWithThatFiltersPageFromTheServer() {
        TestContent.seed()
        addUpdates(10, -10) // newer than the seed: the first all-posts page holds no news or poll
        val timeline = open()
        // Kept to check that picking filters leaves the all-posts list as it was.
        val allPosts = timeline.settle().allPostsListState.items
        timeline.selectFeedFilter(NEWS, true)
        var s = timeline.state.await { it.newsListState.items.isNotEmpty() && !it.newsListState.isLoading }
        // Choosing a filter records it as reselectedFeedFilter, and the news list holds only
        // m-news.
        assertEquals(NEWS, s.reselectedFeedFilter)
        assertEquals(listOf("m-news"), s.getFeedListStateByFeedFilter(NEWS).items.map { it.eid })
        assertEquals(allPosts, s.allPostsListState.items)
        timeline.selectFeedFilter(POLLS, true)
        // Switching to POLLS fills the polls list and leaves the news list as loaded before; lists
        // of unpicked filters, such as updates, stay empty.
        s = timeline.state.await { it.pollsListState.items.isNotEmpty() && !it.pollsListState.isLoading }
        assertEquals(listOf("m-poll"), s.getFeedListStateByFeedFilter(POLLS).items.map { it.eid })
        assertEquals(listOf("m-news"), s.newsListState.items.map { it.eid })
        assertTrue(s.updatesListState.items.isEmpty())
    }

    @Test
    fun aNewSortingClearsEveryListAndReloadsTheFirstPageInItsOrder() {
        // m-old was created 30 minutes ago but has activity now, so it is first under the default
        // activity sorting and last when sorted by creation time.
        TestContent.seed().addMessage(UpdateModel(base("m-old", UPDATE, 30, "").copy(lastActivityAt = Date())))
        val timeline = open()
        assertEquals("m-old", timeline.settle().items.first().eid)
        timeline.selectFeedFilter(NEWS, true)
        timeline.state.await { it.newsListState.items.isNotEmpty() && !it.newsListState.isLoading }
        timeline.selectFeedFilter(ALL_POSTS, true)
        val before = timeline.settle()
        timeline.selectFeedSorting(ALL_POSTS, FeedSorting.NEWEST)
        val s = timeline.state.await { it.allPostsListState.items.lastOrNull()?.eid == "m-old" }
        assertEquals(seeded + "m-old", s.allPostsListState.items.map { it.eid })
        assertEquals(FeedSorting.NEWEST, s.feedListSorting)
        assertTrue(s.newsListState.items.isEmpty())
        // Both list states are new objects, so the sorting change rebuilt the news list too, not
        // only all posts.
        assertNotSame(before.allPostsListState.listState, s.allPostsListState.listState)
        assertNotSame(before.newsListState.listState, s.newsListState.listState)
    }

    @Test
    fun pickingTheCurrentSortingAgainFillsTheClearedListAgain() {
        TestContent.seed()
        val timeline = open().also { it.settle() }
        timeline.selectFeedSorting(ALL_POSTS, FeedSorting.NEWEST)
        val sorted = timeline.settle().allPostsListState.items
        // Picking NEWEST again, the sorting already in effect, must refill the list with the same
        // items rather than leave it empty.
        timeline.selectFeedSorting(ALL_POSTS, FeedSorting.NEWEST)
        assertEquals(sorted, timeline.settle().allPostsListState.items)
    }
}
