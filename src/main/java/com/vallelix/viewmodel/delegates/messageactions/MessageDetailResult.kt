/*
 * Results that message actions on a detail screen report to the view model: a navigation, a
 * finished pin toggle, a failure, or one of five confirmations that carry no data.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.viewmodel.rx.Result

sealed class MessageDetailResult : Result {
    data class Navigation(val navigateTo: NavigateTo) : MessageDetailResult()
    data class PinFinished(val pinResult: PinResult) : MessageDetailResult()
    data class Error(val error: Throwable) : MessageDetailResult()
    data object MessageReported : MessageDetailResult()
    data object UserReported : MessageDetailResult()
    data object MessageBlocked : MessageDetailResult()
    data object UserBlocked : MessageDetailResult()
    data object MessageDuplicated : MessageDetailResult()
}

/**
 * Which way a finished pin toggle went.
 */
enum class PinResult { PINNED, UNPINNED }
