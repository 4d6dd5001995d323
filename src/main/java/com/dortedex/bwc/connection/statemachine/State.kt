/*
 * Base for StateMachine states: process reports whether a message was handled, and enter and leave
 * do nothing by default.
 */
package com.dortedex.bwc.connection.statemachine

abstract class State {
    open fun enter(message: Message? = null) {}
    open fun leave() {}
    abstract fun process(message: Message): Boolean
}
