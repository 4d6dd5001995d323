package com.dortedex.bwc.connection.login

/**
 * @property cameraAipVersion proto version in camera
 * @property targetId         target id in camera
 */
internal data class MainEntryData(
    val cameraAipVersion: Double,
    val targetId: Int,
)
