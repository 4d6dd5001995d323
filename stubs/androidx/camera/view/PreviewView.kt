// Stand-in for CameraX (androidx.camera:camera-view), which is not served: the phone's camera is a device.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.CameraInfo
import androidx.camera.core.Preview

/** Shows the camera's frames, scaled to fill the view. */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(frameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun createSurfaceProvider(cameraInfo: CameraInfo?): Preview.SurfaceProvider =
            Preview.SurfaceProvider { frame -> frameView.setImageBitmap(frame) }
}
