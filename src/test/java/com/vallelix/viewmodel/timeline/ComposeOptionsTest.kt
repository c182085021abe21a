/*
 * Robolectric tests of how the timeline view model fills the compose button and opens the compose
 * screen, plus how FeatureToggleRepositoryCo merges server features with device toggles. Each test
 * seeds content first and only then touches vm, which is lazy so that it is built against that
 * seed. Button checks call loadComposeOptions for a container or user and wait until fabState
 * equals the expected FabState. Local toggles are written to the shared preferences file named by
 * the repository's LOCAL_TOGGLES.
 */
package com.vallelix.viewmodel.timeline

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.vallelix.TestContent
import com.vallelix.TestContent.ALL_POSTING
import com.vallelix.TestContent.GRACE
import com.vallelix.TestContent.GROUP
import com.vallelix.TestContent.NETWORK
import com.vallelix.TestContent.app
import com.vallelix.TestContent.await
import com.vallelix.module.data.model.api.response.FeaturesResponse
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.ui.navigation.NavigateToCompose
import com.vallelix.ui.view.FabAction.NEWS
import com.vallelix.ui.view.FabAction.POLL
import com.vallelix.ui.view.FabAction.PUBLIC_EVENT
import com.vallelix.ui.view.FabAction.START_CHAT
import com.vallelix.ui.view.FabAction.UPDATE
import com.vallelix.ui.view.FabState
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeOptionsTest {
    /**
     * MULTIPLE holds a list, so equality also needs this order; the button is expected to list its
     * actions in this fixed order.
     */
    private val all = FabState.MULTIPLE(listOf(UPDATE, POLL, NEWS, START_CHAT, PUBLIC_EVENT))
    /**
     * Lazy so the view model is created only after the test's seed call; an eager property would
     * be built during construction, before any test body runs.
     */
    private val vm by lazy { app.timelineViewModelFactory.get()!! }

    private fun fab(expected: FabState) = vm.state.await { it.fabState.value == expected }

    /**
     * commit writes synchronously, so the toggle is stored before the next load reads it; each
     * call can only set a toggle to true.
     */
    private fun localToggle(name: String) =
        app.getSharedPreferences(FeatureToggleRepositoryCo.LOCAL_TOGGLES, Context.MODE_PRIVATE).edit().putBoolean(name, true).commit()

    @Test
    fun composeButtonFollowsPermissions() {
        // g-2 carries only the view_group_timeline permission.
        TestContent.seed().addGroup(GroupModel("g-2", "Readers", "open", "view_group_timeline"))
        // Null group and user means the network timeline, which offers all five actions.
        vm.loadComposeOptions(NETWORK, null, null)
        fab(all)
        vm.loadComposeOptions(NETWORK, GROUP, null)
        fab(FabState.SINGLE(UPDATE))
        // GRACE's timeline offers only START_CHAT while ADA's offers all five; g-2, with only its
        // view permission, offers none.
        vm.loadComposeOptions(NETWORK, null, GRACE)
        fab(FabState.SINGLE(START_CHAT))
        vm.loadComposeOptions(NETWORK, null, TestContent.ADA)
        fab(all)
        vm.loadComposeOptions(NETWORK, "g-2", null)
        fab(FabState.NONE)
    }

    @Test
    fun composeButtonFromServerEndpointWhenToggled() {
        TestContent.seed().setPostableOptions(NETWORK, GROUP, listOf("start_chat", "create_poll"))
        // With the local toggle on, options come from the server's endpoint. The server lists
        // start_chat before create_poll, but the expected button has POLL first, so the fixed
        // order wins over the server's.
        localToggle("postableOptionsEndpoint")
        vm.loadComposeOptions(NETWORK, GROUP, null)
        fab(FabState.MULTIPLE(listOf(POLL, START_CHAT)))
        // The server refuses an unknown network: no button, and no error.
        vm.loadComposeOptions("net-x", null, null)
        // No network net-x was seeded; the state that shows no button is also checked to carry no
        // throwable.
        assertNull(fab(FabState.NONE).throwable.value)
    }

    @Test
    fun restrictedTimelineKeepsOnlyStartChat() {
        // The network is seeded with isSmall; before initTimeline has run, the button still shows
        // all actions.
        TestContent.seed(NetworkResponse(NETWORK, "Vallelix", "vallelix.example", ALL_POSTING, isSmall = true))
        vm.loadComposeOptions(NETWORK, null, null)
        fab(all)
        vm.initTimeline()
        // The restriction arrives with the timeline load and cuts the button down to START_CHAT.
        assertEquals(TimelineRestriction.Small, fab(FabState.SINGLE(START_CHAT)).restriction)
        vm.loadComposeOptions(NETWORK, GROUP, null)
        // Loading options again for a group shows its UPDATE unrestricted. Only after refreshFeed
        // is the restriction applied again, and since the group offers no START_CHAT, nothing is
        // left.
        fab(FabState.SINGLE(UPDATE))
        vm.refreshFeed()
        fab(FabState.NONE)
    }

    @Test
    fun openComposeScreenNavigatesToCompose() {
        TestContent.seed()
        vm.openComposeScreen(MessageModel.Type.POLL, NETWORK, GROUP, null)
        // For a group the compose target is the group with false; without one it is the network
        // with true.
        vm.state.await { it.navigateTo.value == NavigateToCompose(GROUP, false, MessageModel.Type.POLL) }
        vm.openComposeScreen(MessageModel.Type.NEWS, NETWORK, null, null)
        vm.state.await { it.navigateTo.value == NavigateToCompose(NETWORK, true, MessageModel.Type.NEWS) }
    }

    @Test
    fun togglesMergeServerFeaturesAndLocalToggles() {
        val server = TestContent.seed()
        // The repository is built directly over the seeded server and the app's storage, apart
        // from any view model.
        val repository = FeatureToggleRepositoryCo(app, server, SharedStorageUtils(app))
        // Sets the server features for NETWORK and returns the first combined value the flow
        // emits.
        fun toggles(vararg features: Pair<String, Boolean>): FeatureToggleModel {
            server.setFeatures(NETWORK, mapOf(*features))
            return runBlocking { repository.getCombinedTogglesFlow().first() }
        }
        // Nothing set: all off, but a missing user_online_status counts as on.
        assertEquals(FeatureToggleModel(), toggles())
        // translate_button_android is the translation flag; the editor flag alone stays off.
        assertEquals(
            FeatureToggleModel(searchV2 = true, isTranslationVisibilityEnabled = true, taskFiltersAndTabsRedesign = true, userOnlineStatus = false),
            toggles("search_v2" to true, "translate_button_android" to true, "task_improved_tabs_filter" to true,
                "timeline_formatting_mobile" to true, "user_online_status" to false, "postableOptionsEndpoint" to true)
        )
        // Every server feature on: all flags on except the local ones, and the disable flag wins.
        val names = FeaturesResponse::class.java.declaredFields.mapNotNull { it.getAnnotation(SerializedName::class.java)?.value }
        // names holds the JSON name of every FeaturesResponse field with a SerializedName
        // annotation, so turning all on needs no hand-written list. In the case above,
        // postableOptionsEndpoint and timeline_formatting_mobile from the server leave the model
        // unchanged.
        val allOn = toggles(*names.map { it to true }.toTypedArray())
        // Lists the primitive Boolean properties of FeatureToggleModel that read false.
        // isAccessible is set because Kotlin's backing fields are private, and filterNot keeps the
        // fields reading false.
        val off = FeatureToggleModel::class.java.declaredFields.filter { it.type == Boolean::class.javaPrimitiveType }
            .filterNot { it.isAccessible = true; it.getBoolean(allOn) }.map { it.name }
        // Exactly these three stay off: the two local toggles, and taskFiltersAndTabsRedesign. The
        // earlier case showed it can be on, so some feature in the full set turns it off.
        assertEquals(setOf("postableOptionsEndpoint", "taskAssigneesFilter", "taskFiltersAndTabsRedesign"), off.toSet())
        // Local toggles come from the device only.
        localToggle("postableOptionsEndpoint")
        localToggle("taskAssigneesFilter")
        // With no server features set, only the two preferences written above are on.
        assertEquals(FeatureToggleModel(postableOptionsEndpoint = true, taskAssigneesFilter = true), toggles())
    }
}
