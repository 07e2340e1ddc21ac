/*
 * Hosts a CameraView for subclasses. initViews finds it by the subclass's id and attaches a
 * listener that forwards taken pictures and camera errors to the abstract handlers. The camera
 * opens on resume, closes on pause, and is closed and destroyed on destroy, so initViews must
 * assign cameraView before onResume runs or the lateinit access throws.
 */
package com.orange.note.common.base

import android.os.Bundle
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult

abstract class BaseCameraActivity : BaseActivity() {
    protected lateinit var cameraView: CameraView

    abstract fun getCameraViewId(): Int

    override fun initViews(bundle: Bundle?) {
        cameraView = findViewById(getCameraViewId())
        cameraView.addCameraListener(cameraListener)
        cameraView.setUseDeviceOrientation(false)
    }

    /**
     * Created when the activity is constructed, so it already exists by the time initViews
     * registers it.
     */
    private val cameraListener = object : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            this@BaseCameraActivity.onPictureTaken(result)
        }

        override fun onCameraError(exception: CameraException) {
            this@BaseCameraActivity.onCameraError(exception)
        }
    }

    abstract fun onPictureTaken(result: PictureResult)
    abstract fun onCameraError(exception: CameraException)

    override fun onDestroy() {
        super.onDestroy()
        cameraView.close()
        cameraView.destroy()
    }

    override fun onPause() {
        super.onPause()
        cameraView.close()
    }

    override fun onResume() {
        super.onResume()
        cameraView.open()
    }
}
