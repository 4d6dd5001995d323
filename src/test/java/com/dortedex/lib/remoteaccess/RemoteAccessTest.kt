/*
 * Tests RemoteAccessClient connections by serial number against one AccessWebServiceStandIn with a
 * RelayStandIn, shared through StandIns by all tests. Before each test startWith clears the
 * signing helper and the site resources and initialises RemoteAccessManager with the given hosts.
 * connect starts a connection and waits up to 30 s for the listener, await pumps the main looper
 * meanwhile, and exchange writes one line and reads back the device's one-line answer, its serial,
 * a colon and the line sent. Checks cover the requests made to the service, credential caching and
 * expiry, cancellation, channel pooling by close status, host fallback and error mapping.
 */
package com.dortedex.lib.remoteaccess

import android.app.Application
import android.os.Looper
import com.dortedex.lib.remoteaccess.accws.AccWsClient
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData
import com.dortedex.lib.remoteaccess.accws.ErrorType
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.turn.DataChannel
import com.dortedex.lib.remoteaccess.turn.RemoteAccessClient
import com.dortedex.stub.remoteaccess.AccessWebServiceStandIn
import com.dortedex.stub.remoteaccess.RelayStandIn
import java.io.InputStream
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The library's remote access (for a caller, not the app, so with a plain application), against the web service, relay and device stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class RemoteAccessTest {

    /** One set of stand-ins for the process, as the library's state (blob, caches, pool) is the process's. */
    private object StandIns {
        val service = AccessWebServiceStandIn(RelayStandIn()).apply {
            // Three devices reached only through the relay, each used by a different test, so one
            // test's cached credentials or pooled channel cannot affect another.
            listOf("RELAYED", "CACHED", "FALLBACK").forEach { addDevice(it, reachableDirectly = false) }
            addDevice("DIRECT", reachableDirectly = true)
        }
        /**
         * Binds a free port and closes it at once, so the host has a port with nothing listening.
         */
        val deadHost = "https://127.0.0.1:" + ServerSocket(0).use { it.localPort }
    }

    private val service = StandIns.service
    private val oauth = object : OauthHeaderHelper {
        override fun generateAuthorization(url: String, httpMethod: String) = "Bearer test"
    }

    @Before
    fun setUp() = startWith(listOf(service.host))

    /** As at the process's start: no blob, no site resources, these hosts. */
    private fun startWith(hosts: List<String>) {
        // Clears the private static helper by reflection, so the next connection has no blob and
        // fetches it again.
        RemoteAccessManager::class.java.getDeclaredField("sha512WithRSAHelper").apply { isAccessible = true }.set(null, null)
        SiteResourcesUrlHolder.setSiteResources(null)
        RemoteAccessManager.init(oauth, hosts, null)
    }

    @Test
    fun connectsToADeviceBySerialNumberAndExchangesBytes() {
        // Counted first, so only this connection's requests are compared below.
        val before = service.requests.size
        val (client, channel) = connect("RELAYED")
        assertEquals(DataChannel.ConnectionType.RELAYED, channel!!.connectionType)
        assertEquals("RELAYED: hello", exchange(client, "hello"))
        // A first connection asks for the site resources, then the blob, then the turn
        // credentials, in that order.
        assertEquals(listOf("/siteresources", "/blob", "/turncredentials"), service.requests.drop(before))
        client.close(DataChannel.Status.BROKEN)
    }

    @Test
    fun credentialsAreCachedUntilTheyExpireAndACancelEndsTheCachedAttempt() {
        connect("CACHED").first.close(DataChannel.Status.BROKEN)
        val fetched = service.requests.count { it == "/turncredentials" }
        // The second connection uses the cached credentials, so the fetch count is unchanged.
        connect("CACHED").first.close(DataChannel.Status.BROKEN)
        assertEquals(fetched, service.requests.count { it == "/turncredentials" })

        val told = CompletableFuture<Any>()
        // Cancelled before the call: neither callback may fire within the next second.
        RemoteAccessClient(TaskCancellation().apply { cancel() }).connectToAsync("CACHED", object : IceConnectionListener {
            override fun onError() { told.complete("error") }
            override fun onDataChannelConnected(dataChannel: DataChannel) { told.complete(dataChannel) }
        })
        Thread.sleep(1000)
        assertFalse(told.isDone)

        // The static credentials cache, reached by reflection, so one entry can be aged.
        @Suppress("UNCHECKED_CAST")
        val cache = RemoteAccessClient::class.java.getDeclaredField("turnCredentialsCache").apply { isAccessible = true }
            .get(null) as Map<String, TurnCredentials>
        // Moves the creation time an hour back, so the credentials count as expired and the next
        // connection fetches new ones, one more fetch.
        cache.getValue("CACHED").creationTimeMillis -= 60 * 60 * 1000
        val (client, _) = connect("CACHED")
        assertEquals("CACHED: again", exchange(client, "again"))
        assertEquals(fetched + 1, service.requests.count { it == "/turncredentials" })
        client.close(DataChannel.Status.BROKEN)
    }

    @Test
    fun aChannelClosedOkOrCleanedIsReusedAndABrokenOneIsNot() {
        val (first, channel) = connect("DIRECT")
        assertEquals(DataChannel.ConnectionType.P2P, channel!!.connectionType)
        assertEquals("DIRECT: one", exchange(first, "one"))
        // Closing with OK returns the channel to the pool.
        first.close(DataChannel.Status.OK)
        val fetched = service.requests.size

        val (second, pooled) = connect("DIRECT")
        assertSame(channel, pooled)
        // Writes a line whose answer is never read before the close as DIRTY.
        second.outputStream.apply { write("unread\n".toByteArray()); flush() }
        second.close(DataChannel.Status.DIRTY)
        // Three seconds for the pool to clean the dirty channel.
        Thread.sleep(3000)

        val (third, cleaned) = connect("DIRECT")
        assertSame(channel, cleaned)
        // The answer is to "two", not to the unread line, so the leftover answer was drained from
        // the reused channel.
        assertEquals("DIRECT: two", exchange(third, "two"))
        third.close(DataChannel.Status.BROKEN)
        // Reusing pooled channels made no requests to the service.
        assertEquals(fetched, service.requests.size)

        // A channel closed BROKEN is not reused, so a new one is made.
        val (fourth, fresh) = connect("DIRECT")
        assertNotSame(channel, fresh)
        assertEquals("DIRECT: three", exchange(fourth, "three"))
        fourth.close(DataChannel.Status.BROKEN)
    }

    @Test
    fun siteResourcesFallBackToTheNextHostAndFailWhenNoneAnswers() {
        // The first host refuses connections, so the site resources come from the second.
        startWith(listOf(StandIns.deadHost, service.host))
        val (client, _) = connect("FALLBACK")
        assertEquals("FALLBACK: via the second host", exchange(client, "via the second host"))
        client.close(DataChannel.Status.BROKEN)

        startWith(listOf(StandIns.deadHost))
        // With only the refusing host, the listener reports an error and connect returns a null
        // channel.
        assertNull(connect("NEVER-REACHED").second)
    }

    @Test
    fun turnCredentialFailuresAreMappedToErrorTypes() {
        // An unknown serial gives the service's 404 as HTTP_ERROR, a host name that does not
        // resolve gives UNKNOWN_HOST, and a refused connection gives UNKNOWN; the last two have
        // code 0.
        assertEquals(AccWsErrorData(404, ErrorType.HTTP_ERROR, service.host), credentialsError(service.host, "UNKNOWN-SERIAL"))
        assertEquals(AccWsErrorData(0, ErrorType.UNKNOWN_HOST, "https://no-such-host.invalid"),
                     credentialsError("https://no-such-host.invalid", "RELAYED"))
        assertEquals(AccWsErrorData(0, ErrorType.UNKNOWN, StandIns.deadHost), credentialsError(StandIns.deadHost, "RELAYED"))
    }

    @Test
    fun aSignatureThatCannotBeMadeIsNull() = assertNull(SHA512WithRSAHelper(null, ByteArray(0)).getClientSignature("nonce"))

    /**
     * Returns the error reported for the given host and serial, or null when credentials arrive or
     * nothing is reported within 30 s.
     */
    private fun credentialsError(host: String, serial: String): AccWsErrorData? {
        // The host list must be set before the site resources are cleared, so the request goes to
        // this host only.
        RemoteAccessManager.init(oauth, listOf(host), null)
        SiteResourcesUrlHolder.setSiteResources(null)
        val result = CompletableFuture<AccWsErrorData?>()
        AccWsClient(oauth).getTurnCredentialsAsync(object : TurnCredentialsListener {
            override fun onGetCredentialsDone(credentials: TurnCredentials?) { result.complete(null) }
        }, object : TurnCredentialsErrorListener {
            override fun onGetCredentialsFailed(errorData: AccWsErrorData) { result.complete(errorData) }
        }, serial, TaskCancellation())
        return await(result, 30_000)
    }

    /** The client and the channel it was given, or null when it reported an error or nothing within the wait. */
    private fun connect(serial: String): Pair<RemoteAccessClient, DataChannel?> {
        val client = RemoteAccessClient(TaskCancellation())
        val result = CompletableFuture<DataChannel?>()
        client.connectToAsync(serial, object : IceConnectionListener {
            override fun onError() { result.complete(null) }
            override fun onDataChannelConnected(dataChannel: DataChannel) { result.complete(dataChannel) }
        })
        return client to await(result, 30_000)
    }

    /**
     * Polls until the future completes or the wait runs out, idling the main looper each round
     * because the library's callbacks arrive there; getNow(null) returns null on timeout.
     */
    private fun <T> await(result: CompletableFuture<T?>, waitMillis: Long): T? {
        val end = System.currentTimeMillis() + waitMillis
        while (!result.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.getNow(null)
    }

    private fun exchange(client: RemoteAccessClient, line: String): String {
        client.outputStream.apply { write("$line\n".toByteArray()); flush() }
        return readLine(client.inputStream)
    }

    /**
     * Reads one byte at a time up to a newline or the stream's end and drops the newline; each
     * byte becomes one char, so only single-byte characters come through unchanged.
     */
    private fun readLine(input: InputStream) = generateSequence { input.read().takeIf { it != -1 && it != '\n'.code } }
        .joinToString("") { it.toChar().toString() }
}
