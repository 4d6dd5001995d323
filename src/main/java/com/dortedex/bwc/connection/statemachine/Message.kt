/*
 * Unit of work queued to StateMachine; misc may carry a Transition, StopMachine or Startup marker.
 */
package com.dortedex.bwc.connection.statemachine

data class Message (val code : Int = 0, val retain : Boolean = false, val message : String? = null, val misc : Any? = null)
