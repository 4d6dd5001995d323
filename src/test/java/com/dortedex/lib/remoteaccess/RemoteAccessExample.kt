/*
 * Runs one remote-access connection as a program: main hands the nested Run class to JUnitCore,
 * prints each failure's trace and exits with 0 on success or 1 otherwise. Run registers one device
 * that is not reachable directly, initialises RemoteAccessManager with a fixed bearer header and
 * the service's host, and connects a RemoteAccessClient. It pumps the main looper until the
 * listener completes the future, then writes one line, prints the line read back, closes the
 * client and stops the service.
 */
package com.dortedex.lib.remoteaccess

import android.app.Application
import android.os.Looper
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.turn.DataChannel
import com.dortedex.lib.remoteaccess.turn.RemoteAccessClient
import com.dortedex.stub.remoteaccess.AccessWebServiceStandIn
import com.dortedex.stub.remoteaccess.RelayStandIn
import java.util.concurrent.CompletableFuture
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * Connects to a device stand-in by its serial number through the remote-access library, with the access web
 * service and the relay stand-ins on this machine, and exchanges bytes over the data channel.
 */
object RemoteAccessExample {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(Run::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /**
     * Robolectric provides the Android main looper the library's answers are posted to; Conscrypt
     * is turned off for this run.
     */
    @RunWith(RobolectricTestRunner::class)
    @Config(application = Application::class)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    class Run {
        @Test
        fun run() {
            val service = AccessWebServiceStandIn(RelayStandIn())
            // Not reachable directly, so the data channel goes through the relay.
            service.addDevice("ACCC8E000001", reachableDirectly = false)
            RemoteAccessManager.init(object : OauthHeaderHelper {
                override fun generateAuthorization(url: String, httpMethod: String) = "Bearer example"
            }, listOf(service.host), null)

            val client = RemoteAccessClient(TaskCancellation())
            val connected = CompletableFuture<DataChannel>()
            client.connectToAsync("ACCC8E000001", object : IceConnectionListener {
                override fun onError() { connected.completeExceptionally(IllegalStateException("No data channel")) }
                override fun onDataChannelConnected(dataChannel: DataChannel) { connected.complete(dataChannel) }
            })
            // The web service's answers arrive on the main thread.
            while (!connected.isDone) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // get() rethrows an error reported through onError, wrapped in an ExecutionException,
            // which fails the run.
            println("Connected to ACCC8E000001 by ${service.host}:${connected.get().formattedId}")

            client.outputStream.write("Hello, device\n".toByteArray())
            client.outputStream.flush()
            // readLine blocks until the device sends a newline or the stream ends.
            println("Device answered: ${client.inputStream.bufferedReader().readLine()}")
            client.close(DataChannel.Status.OK)
            service.stop()
        }
    }
}
