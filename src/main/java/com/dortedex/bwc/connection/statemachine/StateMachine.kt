/*
 * Runs a message loop: run throws unless initialState is set, then blocks its calling thread
 * taking messages from a queue in order. process, transitionTo and stop only put onto that queue,
 * so states and other threads can call them while the loop runs. A transition asked for while a
 * message is being handled happens only after the messages already queued ahead of it.
 */
package com.dortedex.bwc.connection.statemachine

import com.dortedex.lib.log.AxisLog

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

open class StateMachine() : Runnable {

    protected lateinit var currentState : State
    private val messageQueue : BlockingQueue<Message> = LinkedBlockingQueue()
    protected var running = false
        private set
    protected var initialState : State? = null
        set(value) {
            if (running)
                throw IllegalStateException("Cannot set initial state on a running state machine")
            else
                field = value
        }

    companion object {
        const val HANDLED = true
        const val UNHANDLED = false
    }

    private fun process(message: Message, state: State): Boolean {
        return state.process(message)
    }

    open fun unhandledMessage(message: Message) {
    }

    override fun run() {
        val state = initialState ?: throw IllegalStateException("Must define a initial state before starting state machine")
        currentState = state
        running = true
        state.enter(Message(0,false,null, Startup()))
        while (running) {
            val message = messageQueue.take()
            // Transition and StopMachine markers are handled by the loop itself and never reach a
            // state's process.
            if (message.misc is Transition) {
                AxisLog.d("Leaving state $currentState")
                currentState.leave()
                currentState = message.misc.destinationState
                AxisLog.d("Entering state $currentState")
                currentState.enter(message.misc.message)
            } else if (message.misc is StopMachine) {
                running = false
            } else if (!process(message, currentState)) {
                unhandledMessage(message)
            }
        }
        // Once the stop marker is taken, the current state is left; any messages queued after that
        // marker are never taken.
        currentState.leave()
    }

    protected fun process(message: Message) {
        messageQueue.put(message)
    }

    protected fun transitionTo(state: State, message: Message? = null) {
        messageQueue.put(Message(misc = Transition(destinationState = state, message = message)))
    }

    fun stop() {
        AxisLog.d("Stopping state machine")
        messageQueue.put(Message(misc = StopMachine()))
    }
}
