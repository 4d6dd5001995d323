/*
 * Names the four states; WifiStateMachine keys its state map by them and refuses to start unless
 * every name is present.
 */
package com.dortedex.bwc.connection.wifi

enum class StateName { IDLE, CONNECTING, CONNECTED, DISCONNECTING }
