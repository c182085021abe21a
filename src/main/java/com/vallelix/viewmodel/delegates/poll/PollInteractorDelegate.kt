/*
 * Takes a flow of poll actions and gives back a flow of results. Each action becomes one server
 * call whose returned poll is stored. For a vote or a retraction, that poll is bundled with the
 * current toggles, the active network and the pronouns into a single result.
 */
package com.vallelix.viewmodel.delegates.poll

import com.vallelix.extensions.filterSome
import com.vallelix.feature.settings.profile.selection.pronouns.PronounsRepository
import com.vallelix.module.data.api.ApiService
import com.vallelix.module.data.model.domain.PollModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.processEach
import com.vallelix.viewmodel.rx.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Votes, retracts and ends polls on the server and writes the changed poll back, so its tile
 * follows. A vote or a retraction also gives [PollResult.VoteSucceeded].
 */
class PollInteractorDelegate(
    private val api: ApiService,
    private val messageRepository: MessageRepository,
    private val featureToggleRepository: FeatureToggleRepositoryCo,
    private val networkRepositoryCo: NetworkRepositoryCo,
    private val pronounsRepository: PronounsRepository,
) {
    /**
     * processEach is given MessageDetailResult::Error as the way to build a result from a
     * Throwable, so a failing server call is reported as that type rather than as a PollResult.
     * The EndPoll branch gives null, so it adds no result of its own.
     */
    fun actionProcessor(action: Flow<PollAction>): Flow<Result> =
        action.processEach(MessageDetailResult::Error) {
            when (it) {
                is PollAction.Vote -> voteSucceeded(api.vote(it.pollEid, it.answerEid))
                is PollAction.RetractVote -> voteSucceeded(api.retractVote(it.pollEid))
                is PollAction.EndPoll -> messageRepository.put(api.endPoll(it.pollEid)).let { null }
            }
        }

    /**
     * Stores the poll before reading anything else, then takes the first value from each source.
     * The result therefore waits until an active network passes filterSome. Pronouns are looked up
     * for the poll's own network.
     */
    private suspend fun voteSucceeded(poll: PollModel): Result {
        messageRepository.put(poll)
        return PollResult.VoteSucceeded(
            poll = poll,
            featureToggleModel = featureToggleRepository.getCombinedTogglesFlow().first(),
            networkResponse = networkRepositoryCo.getActiveNetworkFlow().filterSome().first(),
            pronounsList = pronounsRepository.getPronounsListFlow(poll.networkEid).first(),
        )
    }
}
