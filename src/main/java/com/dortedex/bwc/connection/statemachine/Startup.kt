/*
 * Marker in misc of the message passed to the initial state's enter.
 */
package com.dortedex.bwc.connection.statemachine

class Startup
