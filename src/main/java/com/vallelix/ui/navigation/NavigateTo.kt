package com.vallelix.ui.navigation

import com.vallelix.module.data.model.domain.MessageModel

/** Where a screen sends the user next. */
sealed interface NavigateTo

/**
 * containerEid is a group's eid, or the network's own eid for the network timeline.
 */
data class NavigateToCompose(
    val containerEid: String,
    val canPickAudience: Boolean,
    val messageType: MessageModel.Type,
) : NavigateTo

data class NavigateToEditMessage(val messageEid: String, val messageType: MessageModel.Type) : NavigateTo

data class NavigateToRecipients(val networkEid: String, val messageEid: String) : NavigateTo

/** A message of the user's network, opened in the app. */
data class NavigateToMessage(val messageEid: String) : NavigateTo

/** A link opened outside the app. */
data class NavigateToUrl(val url: String) : NavigateTo
