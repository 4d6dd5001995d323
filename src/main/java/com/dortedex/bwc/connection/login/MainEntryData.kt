package com.dortedex.bwc.connection.login

/**
 * @property cameraApiVersion proto version in camera
 * @property targetId         target id in camera
 */
internal data class MainEntryData(
    val cameraApiVersion: Double,
    val targetId: Int,
)
