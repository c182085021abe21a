/*
 * Builds the shared test world on the app's in-memory server: a network, two users with pronouns
 * for GRACE, a group, and six messages of different kinds by GRACE, after which ADA is signed in.
 * Message times count back from one instant taken when the object loads. The await helper lets
 * tests block until a view model's state matches.
 */
package com.vallelix

import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.AnswerModel
import com.vallelix.module.data.model.domain.AppUpdateModel
import com.vallelix.module.data.model.domain.EventModel
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.HasBubbleModel
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageBase
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NameModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.PersonModel
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.module.data.model.domain.UpdateModel
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.stub.InMemoryServer
import com.vallelix.stub.SignInStandIn
import java.time.ZonedDateTime
import java.util.Date
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.RuntimeEnvironment

/** A network with a few messages of each kind, a group and two users, as a colleague would post them. */
object TestContent {
    /**
     * Ids shared by the seeded content and the tests that look it up.
     */
    const val NETWORK = "net-1"
    const val ADA = "u-ada"
    const val GRACE = "u-grace"
    const val GROUP = "g-1"
    /**
     * Read once, so every seeded message is dated against the same instant and the messages keep
     * their order. For example, m-update at one minute old is the newest, and m-group at six
     * minutes is the oldest.
     */
    private val now = System.currentTimeMillis()

    val app: VallelixApplication get() = RuntimeEnvironment.getApplication() as VallelixApplication
    /**
     * Throws ClassCastException if the application's api is any other type.
     */
    val server: InMemoryServer get() = app.api as InMemoryServer

    /** Puts the content on the server and signs Ada in. */
    fun seed(network: NetworkResponse = NetworkResponse(NETWORK, "Vallelix", "vallelix.example", ALL_POSTING)): InMemoryServer {
        // Read once into a local, so every call below goes to the same instance.
        val server = server
        server.addNetwork(network)
        server.addUser(UserModel(ADA, NameModel("Ada Lovelace")))
        server.addUser(UserModel(GRACE, NameModel("Grace Hopper"), pronounEid = "p-she"))
        server.setPronouns(listOf(PronounsResponse.Options("p-she", "she/her")))
        // This group gives the role "member" and the permissions to view the group timeline and
        // create updates.
        server.addGroup(group("member", "view_group_timeline,create_update"))
        // Two messages are pinned by ADA, only the poll carries the "vote" permission, and m-group
        // is posted in GROUP rather than in the network.
        listOf(
            UpdateModel(base("m-update", MessageModel.Type.UPDATE, 1, "Release is out", pinned = true)),
            NewsModel(base("m-news", MessageModel.Type.NEWS, 2, "All hands on Friday", pinned = true), "Town hall"),
            PollModel(
                base("m-poll", MessageModel.Type.POLL, 3, "Pick a date", permissions = "vote"), "Offsite",
                listOf(AnswerModel("a-1", "May", 3, 75), AnswerModel("a-2", "June", 1, 25))
            ),
            EventModel(
                base("m-event", MessageModel.Type.EVENT, 4, "Bring snacks"), "Hackathon", HasEventModel.Location("Room 1"),
                ZonedDateTime.now().plusDays(2).withHour(10), ZonedDateTime.now().plusDays(2).withHour(12)
            ),
            AppUpdateModel(base("m-app", MessageModel.Type.APP_UPDATE, 5, "Build 42 passed")),
            UpdateModel(base("m-group", MessageModel.Type.UPDATE, 6, "Group news", container = GROUP)),
        ).forEach(server::addMessage)
        // Signs ADA in on NETWORK, the network every seeded message belongs to.
        SignInStandIn.signIn(app, ADA, NETWORK)
        return server
    }

    /**
     * Comma-separated permission names; the default network passed to seed grants all of them.
     */
    const val ALL_POSTING = "create_update,create_poll,create_news,start_chat,create_event"

    /**
     * A null role leaves the group with no membership metadata. Pins are allowed unless the caller
     * says otherwise.
     */
    fun group(role: String?, permissions: String, pinsAllowed: Boolean = true) = GroupModel(
        GROUP, "Engineering", "private", permissions, role?.let { GroupModel.EndUserMetadata(it) }, pinsAllowed
    )

    /** A message by Grace, [minutesAgo] old. */
    fun base(
        eid: String, type: MessageModel.Type, minutesAgo: Int, body: String, container: String = NETWORK,
        pinned: Boolean = false, permissions: String = "",
    ) = MessageBase(
        eid, type, NETWORK, container, body, GRACE, NameModel("Grace Hopper"), Date(now - minutesAgo * 60_000L),
        permissions = permissions, authorPronounEid = "p-she", bubble = HasBubbleModel.BubbleType.POSTED,
        pinner = if (pinned) PersonModel(ADA, NameModel("Ada Lovelace")) else null,
    )

    /** The first state that [predicate] holds for, waiting at most a few seconds. */
    fun <S> StateFlow<S>.await(predicate: (S) -> Boolean): S = runBlocking { withTimeout(5_000) { first(predicate) } }
}
