// Stand-in for CameraX (androidx.camera:camera-core), which is not served: the phone's camera is a device.
package androidx.camera.core

/** A camera bound to a lifecycle by ProcessCameraProvider.bindToLifecycle. */
class Camera internal constructor(val cameraInfo: CameraInfo)

/** Describes a bound camera; handed to PreviewView.createSurfaceProvider. */
class CameraInfo internal constructor()

/** Chooses the camera to bind; the stand-in has one camera, the image file, whatever the facing. */
class CameraSelector private constructor() {

    class Builder {
        fun requireLensFacing(lensFacing: Int) = this

        fun build() = CameraSelector()
    }

    companion object {
        const val LENS_FACING_BACK = 1
    }
}

/** What is bound to the camera: Preview or ImageAnalysis. */
abstract class UseCase
