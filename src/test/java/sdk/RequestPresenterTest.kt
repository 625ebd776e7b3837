package sdk

import app.presenter.RequestPresenter
import http.HttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestPresenterTest : GameTest() {
    private val calls = mutableListOf<String>()
    private val view = object : RequestPresenter.View2 {
        override fun onSubmitSuccess() { calls.add("submitted") }
        override fun onSubmitFailed(msg: String?) { calls.add("submit failed: $msg") }
        override fun onRequestSuccess() { calls.add("requested") }
        override fun onRequestFailed(msg: String?) { calls.add("request failed: $msg") }
    }
    private val presenter = RequestPresenter(view)

    @Test
    fun bothFlowsAreKeptByTheServerForTheUser() {
        val uid = game.run("requestFreeLogin").json("onLoginSuccess").getString("userId")
        presenter.sendRequest("{\"amount\":1000}")
        presenter.sendRequestWithParams("e1", "bank", "op", "ann", "wx")
        game.settle()
        assertEquals(listOf("requested", "submitted"), calls)
        // The request and the submission each add one entry to the account's credit list, giving
        // two.
        assertEquals(2, game.server.accounts.first { it.uid == uid }.credit.size)
    }

    @Test
    fun aRefusedSubmissionNamesTheMissingField() {
        presenter.sendRequest("{}")
        game.run("requestFreeLogin")
        // Now logged in, but the empty fifth argument lands on wechatId, the last field
        // credit/submit checks, and is refused as missing.
        presenter.sendRequestWithParams("e1", "bank", "op", "ann", "")
        game.settle()
        assertEquals(listOf("request failed: not logged in", "submit failed: missing wechatId"), calls)
    }

    @Test
    fun anUnreachableServerFailsWithTheNetworksMessage() {
        game.server.stop()
        presenter.sendRequest("{}")
        game.settle()
        // "request failed: " is 16 characters, so this only checks that some network error text
        // follows it.
        assertTrue(calls.single(), calls.single().startsWith("request failed: ") && calls.single().length > 16)
    }

    @Test
    fun aDetachedViewGetsNothing() {
        presenter.sendRequest("{}")
        presenter.detachView()
        game.settle()
        // After detachView no callback reaches the view, and HttpClient is expected to be idle.
        assertEquals(listOf<String>(), calls)
        assertEquals(true, HttpClient.isIdle())
    }
}
