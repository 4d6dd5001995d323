/*
 * Shows a back-camera preview and passes camera frames to a QR-only barcode analyzer. When the
 * analyzer reports credentials, the fragment stops analysis, adds a user through MultiUserManager
 * and navigates to whatever fragment the shared view model names next. onCreate gets the view
 * model and the camera provider future. onCreateView then builds a fresh executor and scanner and
 * binds the camera once the provider is ready. onDestroyView shuts both down and logs whether a
 * code was found, using the codeFound flag that the found callback sets.
 */
package com.dortedex.bwc.barcode

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsPair
import com.dortedex.bwc.customviews.BarCodeBackgroundView
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.users.MultiUserManager
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.launch

/**
 * Fragment for the capturing of barcodes
 */
class BarcodeFragment : Fragment() {

    private lateinit var bwaViewModel: BWAViewModel
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var barcodeScanner: BarcodeScanner
    /**
     * Reset on each view creation and set only by the found callback, so the value logged in
     * onDestroyView covers just the current view.
     */
    private var codeFound = false

    /**
     * Shutting the executor down first means no further frames can be submitted to the analyzer,
     * so later reads do not trigger this callback again; analysis already running may still
     * complete.
     */
    private val barcodeFoundCallback: (CameraCredentials) -> Unit = { credentials: CameraCredentials ->
        cameraExecutor.shutdown()
        codeFound = true
        lifecycleScope.launch {
            MultiUserManager.addUser(credentials, false)
            //The coroutine might reach beyond the destruction of this fragment
            //Hence, it needs to know if the fragment is active or not
            if (isAdded) {
                // The destination comes from the view model rather than a fixed direction, so the
                // flow after a scan is decided there.
                findNavController().navigate(bwaViewModel.nextFragment())
            }
        }
    }

    /**
     * Initialisation of properties at creation time of the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both lateinit properties are set only when an activity is attached here; onCreateView
        // reads them and would throw if they were never set.
        activity?.let { context ->
            bwaViewModel =
                ViewModelProvider(context).get(BWAViewModel::class.java)
            cameraProviderFuture = ProcessCameraProvider.getInstance(context.applicationContext)
        }
    }

    /**
     * Create the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.barcode_fragment, container, false)

        // Needs cameraProviderFuture from onCreate, so it must not run before onCreate.
        setUpScanning(root)
        bwaViewModel.newState(FragmentId.BARCODE)
        bwaViewModel.firstAppUseOccurred()

        return root
    }

    /**
     * The view is created, additional initialisation can occur here
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getDimension returns pixel values, so the viewfinder size and corner radius arrive
        // already scaled for the screen density.
        val barCodeBackground = requireView().findViewById<BarCodeBackgroundView>(R.id.viewfinder)
        barCodeBackground.setViewFinderSize(
            resources.getDimension(R.dimen.scan_view_size),
            resources.getDimension(R.dimen.scan_view_corner_radius)
        )
    }

    /**
     * The view is being destroyed
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // This may run after the found callback has already shut the executor down; a second
        // shutdown on an ExecutorService has no effect.
        cameraExecutor.shutdown()
        // The scanner is not reused; setUpScanning builds a new one on the next view creation.
        barcodeScanner.close()
        // Logs whether a code was found while this view was shown.
        AnalyticsPair.logQRScanResult(codeFound)
    }

    /**
     * Sets up everything that is required to display qr code
     * recognition on the barcode fragment
     */
    private fun setUpScanning(root: View) {
        // Started on every view creation, before the camera is bound, so each shown view gets its
        // own scan attempt.
        AnalyticsPair.startQRCodeScanTimer()
        // Built on every view creation because onDestroyView shuts down the previous ones.
        cameraExecutor = Executors.newSingleThreadExecutor()
        barcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        )
        codeFound = false
        // The listener runs on the main executor once the provider future completes, so the camera
        // binding and the view lookup happen on the main thread.
        cameraProviderFuture.addListener({
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            // Removes use cases from any earlier binding, such as a previous view of this
            // fragment, before the new preview and analysis are bound.
            cameraProvider.unbindAll()

            val imageAnalysisService = ImageAnalysis.Builder().build()
            imageAnalysisService.setAnalyzer(
                cameraExecutor,
                BarcodeAnalyzer(barcodeScanner, barcodeFoundCallback)
            )

            val cameraSelector =
                CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

            // CameraX treats 1080x768 as a target and may pick a nearby size the camera supports.
            val preview = Preview.Builder().setTargetResolution(
                Size(
                    RESOLUTION_WIDTH,
                    RESOLUTION_HEIGHT
                )
            ).build()

            // Bound to the fragment's lifecycle (this), so the camera starts and stops with the
            // fragment rather than with its view.
            val camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageAnalysisService
            )
            val previewView =
                root.findViewById<PreviewView>(R.id.preview_view)

            // The camera info lets the PreviewView set up the surface that receives the preview
            // frames.
            preview.setSurfaceProvider(previewView.createSurfaceProvider(camera.cameraInfo))
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Target preview size in pixels, width first.
     */
    companion object {
        const val RESOLUTION_WIDTH = 1080
        const val RESOLUTION_HEIGHT = 768
    }
}
