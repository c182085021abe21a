/*
 * Runs the app once under Robolectric and prints what the network timeline shows, giving a quick
 * look at the seeded content rendered as tiles.
 */
package com.vallelix

import com.vallelix.TestContent.await
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.timeline.TimelineActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app: puts a few messages on the server stand-in, opens the timeline screen (the
 * launcher Activity) and prints the network timeline's tiles and loading flags.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Seeding comes first, so the screen built on the next line finds the content and the
        // signed-in user already in place.
        TestContent.seed()
        val activity = Robolectric.buildActivity(TimelineActivity::class.java).setup().get()
        // Waits up to five seconds until the all-posts list has tiles and is no longer loading. A
        // timeout fails the test.
        val state = activity.viewModel.state.await { it.allPostsListState.items.isNotEmpty() && !it.allPostsListState.isLoading }
        println("Network timeline (isLoading=${state.isLoading}, isRefreshing=${state.isRefreshing}, hasMore=${state.hasMore}, hasError=${state.hasError})")
        state.items.forEach { println("  " + describe(it)) }
        state.pinnedItems?.pinnedItems?.forEach { println("  pinned: ${it.javaClass.simpleName} ${it.eid}") }
    }

    private fun describe(tile: Message): String {
        // A tile of an unlisted type prints its class name with empty text.
        val (kind, text) = when (tile) {
            is UpdateTileUiModel -> "update" to tile.body.text
            is AppUpdateTileUiModel -> "app update" to tile.body.text
            is NewsTileUiModel -> "news" to tile.title
            is PollTileUiModel -> "poll" to tile.title
            is EventTileUiModel -> "event" to tile.title
            else -> tile.javaClass.simpleName to ""
        }
        // A tile without HasAuthor prints as "by null".
        return "$kind: \"$text\" by ${(tile as? HasAuthor)?.authorName}"
    }
}
