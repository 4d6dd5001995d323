// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the phone's camera is a device.
package androidx.camera.core

import android.graphics.Bitmap
import android.util.Size

/** Shows the camera's frames on the surface provider set (a PreviewView's), on the main thread. */
class Preview private constructor() : UseCase() {

    /** Receives each frame to show. */
    fun interface SurfaceProvider {
        fun onFrame(frame: Bitmap)
    }

    @Volatile
    internal var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        /** The stand-in's frames keep the picture's own size. */
        fun setTargetResolution(resolution: Size) = this

        fun build() = Preview()
    }
}
