/*
 * Holds a server response of on/off feature switches, read from JSON by Gson. Each constructor
 * property is filled from the JSON key named in its SerializedName annotation, not from the
 * property name. Every switch is a plain Boolean except userOnlineStatus, which is Boolean? and so
 * can hold null.
 */
package com.vallelix.module.data.model.api.response

import com.google.gson.annotations.SerializedName

/**
 * Property names often differ from their keys: journeys_100 fills employeeJourney,
 * news_resharing_mobile fills duplicateNews and polls_new fills pollsCharLimits. Renaming a
 * property is therefore harmless, but editing a key string stops that value from being read. Gson
 * sets fields directly instead of calling this constructor, so a missing or null key leaves a
 * non-null Boolean property false, while userOnlineStatus stays null and needs a null check.
 * tasksImprovedTabsFilter and disableTasksImprovedTabsFilter are read from separate keys, and
 * nothing here combines them.
 */
data class FeaturesResponse(

	@SerializedName("private_messages")
	val privateMessagesEnabled: Boolean,

	@SerializedName("feature_announcements")
	val featureAnnouncementsEnabled: Boolean,

	@SerializedName("tracking_users")
	val trackingUsersEnabled: Boolean,

	@SerializedName("activity_control")
	val activityControlEnabled: Boolean,

	@SerializedName("search_v2")
	val searchV2: Boolean,

	@SerializedName("search_feedback")
	val searchFeedback: Boolean,

	@SerializedName("custom_menu")
	val customMenu: Boolean,

	@SerializedName("task_management")
	val taskManagement: Boolean,

	@SerializedName("task_management_feedback")
	val taskManagementFeedback: Boolean,

	@SerializedName("pinning_polls")
	val pinningPolls: Boolean,

	@SerializedName("email_notification_on_task_completion")
	val emailNotificationOnTaskCompletion: Boolean,

	@SerializedName("journeys_100")
	val employeeJourney: Boolean,

	@SerializedName("user_online_status")
	val userOnlineStatus: Boolean?,

	@SerializedName("dynamic_pages")
	val dynamicPages: Boolean,

	@SerializedName("multiple_dynamic_pages")
	val multipleDynamicPages: Boolean,

	@SerializedName("terms_at_login")
	val termsAtLogin: Boolean,

	@SerializedName("personal_timeline")
	val personalTimeline: Boolean,

	@SerializedName("tags")
	val tags: Boolean,

	@SerializedName("comments_on_comments")
	val commentsOnComments: Boolean,

	@SerializedName("personalisation_benchmark_experience")
	val feedbackFormExperience: Boolean,

	@SerializedName("personalisation_benchmark_time")
	val feedbackFormTime: Boolean,

	@SerializedName("allow_comments_and_or_reactions")
	val separateCommentsAndReaction: Boolean,

	@SerializedName("timeline_formatting")
	val timelineFormatting: Boolean,

	@SerializedName("timeline_formatting_mobile")
	val timelineFormattingMobileEditor: Boolean,

	@SerializedName("improved_flow_for_primary_email_activation_for_android")
	val primaryEmailActivation: Boolean,

	@SerializedName("activation_in_app")
	val inAppAccountActivation: Boolean,

	@SerializedName("news_resharing_mobile")
	val duplicateNews: Boolean,

	@SerializedName("task_completed_filter")
	val taskCompletedFilter: Boolean,

	@SerializedName("page_translations")
	val pageTranslations: Boolean,

	@SerializedName("task_formatting")
	val taskFormatting: Boolean,

	@SerializedName("polls_new")
	val pollsCharLimits: Boolean,

	@SerializedName("translate_button_android")
	val translateButtonAndroid: Boolean,

	@SerializedName("task_improved_tabs_filter")
	val tasksImprovedTabsFilter: Boolean,

	@SerializedName("task_improved_tabs_filter_disabled_android")
	val disableTasksImprovedTabsFilter: Boolean,

	@SerializedName("allow_giphy_integration")
	val isGiphyIntegrationEnabled: Boolean

)
