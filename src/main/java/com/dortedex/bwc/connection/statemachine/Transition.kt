/*
 * Marker in misc telling the loop to leave the current state and enter destinationState with
 * message.
 */
package com.dortedex.bwc.connection.statemachine

internal class Transition(val destinationState: State, val message:Message? = null)
