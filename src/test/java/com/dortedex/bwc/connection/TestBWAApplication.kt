package com.dortedex.bwc.connection

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.util.Device
import com.dortedex.stub.camera.CameraStandIn

/** The app with its camera at the camera stand-in, which it starts. */
class TestBWAApplication : BWAApplication() {
    val camera by lazy { CameraStandIn() }

    override val device: Device
        get() = Device(address = camera.address, port = camera.port)
}
