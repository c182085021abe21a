/*
 * Holds the resolved on/off state of every feature flag as one immutable value and builds it by
 * merging a server FeaturesResponse with a LocalFeatureToggleModel. Almost every flag is copied
 * from the server response. Two flags, postableOptionsEndpoint and taskAssigneesFilter, come from
 * the local model instead. A few flags are derived from more than one server field, so callers
 * should read this model rather than the raw response.
 */
package com.vallelix.storage.repository.featuretoggle

import com.vallelix.module.data.model.api.response.FeaturesResponse

/**
 * Every flag defaults to false except userOnlineStatus, which defaults to true. A
 * default-constructed instance therefore shows online status and leaves every other feature off.
 * Being a data class, two instances with the same flags compare equal, so observers can skip
 * updates when nothing changed.
 */
data class FeatureToggleModel(
    val isFeatureAnnouncementEnabled: Boolean = false,
    val trackingUsers: Boolean = false,
    val activityControl: Boolean = false,
    val searchV2: Boolean = false,
    val searchFeedback: Boolean = false,
    val postableOptionsEndpoint: Boolean = false,
    val customMenu: Boolean = false,
    val taskManagement: Boolean = false,
    val taskManagementFeedback: Boolean = false,
    val pinningPolls: Boolean = false,
    val dynamicPages: Boolean = false,
    val userOnlineStatus: Boolean = true,
    val multipleDynamicPages: Boolean = false,
    val personalTimeline: Boolean = false,
    val emailNotificationOnTaskCompletion: Boolean = false,
    val employeeJourney: Boolean = false,
    val timelineFormatting: Boolean = false,
    val taskAssigneesFilter: Boolean = false,
    val tags: Boolean = false,
    val timelineFormattingMobileEditor: Boolean = false,
    val primaryEmailActivation: Boolean = false,
    val commentsOnComments: Boolean = false,
    val duplicateNews: Boolean = false,
    val feedbackFormExperience: Boolean = false,
    val feedbackFormTime: Boolean = false,
    val separateCommentsAndReaction: Boolean = false,
    val taskCompletedFilter: Boolean = false,
    val pageTranslations: Boolean = false,
    val taskFormatting: Boolean = false,
    val pollsCharLimits: Boolean = false,
    val isTranslationVisibilityEnabled: Boolean = false,
    val taskFiltersAndTabsRedesign: Boolean = false,
    val isGiphyIntegrationEnabled: Boolean = false
) {
    // Keeps the merge logic next to the model, so it can be called without an existing instance.
    companion object {
        /**
         * Builds the model field by field from both sources. timelineFormattingMobileEditor is on
         * only when timelineFormatting is also on: server values true and true give true, while
         * false and true give false. taskFiltersAndTabsRedesign needs tasksImprovedTabsFilter true
         * and disableTasksImprovedTabsFilter false, so the disable field overrides the enable
         * field when both are true. isTranslationVisibilityEnabled is read from the server field
         * translateButtonAndroid. Any new flag must be passed explicitly here; otherwise it keeps
         * its constructor default whatever the server sends.
         */
        fun getCombinedToggles(networkToggles: FeaturesResponse, localToggles: LocalFeatureToggleModel): FeatureToggleModel =
            FeatureToggleModel(
                isFeatureAnnouncementEnabled = networkToggles.featureAnnouncementsEnabled,
                trackingUsers = networkToggles.trackingUsersEnabled,
                activityControl = networkToggles.activityControlEnabled,
                searchV2 = networkToggles.searchV2,
                searchFeedback = networkToggles.searchFeedback,
                postableOptionsEndpoint = localToggles.postableOptionsEndpoint,
                customMenu = networkToggles.customMenu,
                taskManagement = networkToggles.taskManagement,
                taskManagementFeedback = networkToggles.taskManagementFeedback,
                pinningPolls = networkToggles.pinningPolls,
                dynamicPages = networkToggles.dynamicPages,
                // Enabled unless the server explicitly turns it off
                userOnlineStatus = networkToggles.userOnlineStatus != false,
                multipleDynamicPages = networkToggles.multipleDynamicPages,
                personalTimeline = networkToggles.personalTimeline,
                emailNotificationOnTaskCompletion = networkToggles.emailNotificationOnTaskCompletion,
                employeeJourney = networkToggles.employeeJourney,
                timelineFormatting = networkToggles.timelineFormatting,
                taskAssigneesFilter = localToggles.taskAssigneesFilter,
                tags = networkToggles.tags,
                timelineFormattingMobileEditor = networkToggles.timelineFormatting && networkToggles.timelineFormattingMobileEditor,
                commentsOnComments = networkToggles.commentsOnComments,
                primaryEmailActivation = networkToggles.primaryEmailActivation,
                duplicateNews = networkToggles.duplicateNews,
                feedbackFormExperience = networkToggles.feedbackFormExperience,
                feedbackFormTime = networkToggles.feedbackFormTime,
                separateCommentsAndReaction = networkToggles.separateCommentsAndReaction,
                taskCompletedFilter = networkToggles.taskCompletedFilter,
                pageTranslations = networkToggles.pageTranslations,
                taskFormatting = networkToggles.taskFormatting,
                pollsCharLimits = networkToggles.pollsCharLimits,
                isTranslationVisibilityEnabled = networkToggles.translateButtonAndroid,
                taskFiltersAndTabsRedesign = networkToggles.tasksImprovedTabsFilter && !networkToggles.disableTasksImprovedTabsFilter,
                isGiphyIntegrationEnabled = networkToggles.isGiphyIntegrationEnabled
            )
    }
}
