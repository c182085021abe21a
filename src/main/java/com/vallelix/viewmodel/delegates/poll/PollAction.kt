/*
 * Actions for voting, retracting a vote and ending a poll, and the result that a finished vote or
 * retraction yields. Each action names the network and the poll, and only Vote names the chosen
 * answer.
 */
package com.vallelix.viewmodel.delegates.poll

import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.response.PronounsResponse
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result

sealed class PollAction : Action {
    data class Vote(val networkEid: String, val pollEid: String, val answerEid: String) : PollAction()
    data class RetractVote(val networkEid: String, val pollEid: String) : PollAction()
    data class EndPoll(val networkEid: String, val pollEid: String) : PollAction()
}

/**
 * VoteSucceeded is the only subtype. Ending a poll yields no PollResult, and its change reaches
 * the tile through the message repository instead.
 */
sealed class PollResult : Result {
    /** The poll as the server has it after the vote, with what its tile is built from. */
    data class VoteSucceeded(
        val poll: PollModel,
        val featureToggleModel: FeatureToggleModel,
        val networkResponse: NetworkResponse,
        val pronounsList: List<PronounsResponse.Options>?,
    ) : PollResult()
}
