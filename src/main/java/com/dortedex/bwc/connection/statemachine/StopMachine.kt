/*
 * Marker in misc that ends the StateMachine loop once the loop takes it from the queue.
 */
package com.dortedex.bwc.connection.statemachine

internal class StopMachine
