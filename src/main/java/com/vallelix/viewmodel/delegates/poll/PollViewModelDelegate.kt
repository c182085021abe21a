package com.vallelix.viewmodel.delegates.poll

import com.vallelix.viewmodel.rx.Action

/** The poll calls of a screen: each posts its action. */
interface PollViewModelDelegate {
    fun vote(networkEid: String, pollEid: String, answerEid: String)
    fun retractVote(networkEid: String, pollEid: String)
    fun endPoll(networkEid: String, pollEid: String)

    /**
     * A call before postAction is set throws UninitializedPropertyAccessException.
     */
    class Impl : PollViewModelDelegate {
        /** Set by the view model that owns this delegate, before any call. */
        lateinit var postAction: (Action) -> Unit

        override fun vote(networkEid: String, pollEid: String, answerEid: String) =
            postAction(PollAction.Vote(networkEid, pollEid, answerEid))

        override fun retractVote(networkEid: String, pollEid: String) = postAction(PollAction.RetractVote(networkEid, pollEid))

        override fun endPoll(networkEid: String, pollEid: String) = postAction(PollAction.EndPoll(networkEid, pollEid))
    }
}
