/*
 * Runs the screen from which the user starts connecting to a camera and reacts to each stage of
 * that connection. In onCreate the fragment gets an activity-scoped BWAViewModel and its own
 * ConnectViewModel, and it listens to the latter's bindable properties to show error dialogs,
 * snackbars and animations. onCreateView binds the layout and observes ConnectionManager LiveData,
 * passing connection changes and user cancellations into ConnectViewModel. A tap on connect first
 * runs a check that depends on the API level: GPS on API 27–28, Wi-Fi on 29 and up. Only then does
 * the secure connection start. ConnectionManager receives local WIFI broadcasts only between
 * onResume and onPause.
 */
package com.dortedex.bwc.connection.login

import android.animation.Animator
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.dortedex.bwc.BR
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsConnect
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.databinding.ConnectFragmentBinding
import com.dortedex.bwc.extensions.blurredBitmap
import com.dortedex.bwc.extensions.navigateTo
import com.dortedex.bwc.util.GPSHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectFragment : Fragment() {

    /**
     * addCallback(this) ties the handler to this fragment's lifecycle, so the dispatcher drops it
     * when the fragment is destroyed.
     */
    private var backPressedCallback: OnBackPressedCallback? = null
    private lateinit var connectViewModel: ConnectViewModel
    /**
     * Assigned in onCreate only when an activity is attached; onCreateView and the callbacks read
     * it, so a missing assignment throws UninitializedPropertyAccessException.
     */
    internal lateinit var bwaViewModel: BWAViewModel
    /**
     * Resolved on first use in onResume or onPause; if no activity is attached then, it stays null
     * and registering and unregistering are skipped.
     */
    private val broadcastManager: LocalBroadcastManager? by lazy {
        activity?.let { LocalBroadcastManager.getInstance(it.applicationContext) }
    }

    /**
     * Added in onCreate and removed in onDestroy; the cast relies on this callback only being
     * registered on ConnectViewModel.
     */
    private val connectViewModelChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            val connectModel = sender as ConnectViewModel
            when (propertyId) {
                BR.cgiResponseError -> showCameraRequestErrorDialog(connectModel.cgiResponseError)
                BR.cgiResponseWarning -> connectModel.cgiResponseWarning?.let {
                    bwaViewModel.showSnackBar(it)
                }
                BR.pairingState -> when (connectModel.pairingState) {
                    // startActivationCodeIntroAnimation calls requireView, which throws without a
                    // view, so the animation is skipped when the view is gone.
                    PairingState.PAIRING_TOKEN_VALIDATED -> if (view != null) startActivationCodeIntroAnimation()
                    PairingState.ACTIVATION_CODE_ENTERED -> {
                        // This is tied to the view lifecycle, so the blur work is cancelled if the
                        // view is destroyed, and skipped when no view exists.
                        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                            view?.let {
                                val connectView = requireView().findViewById<ImageView>(R.id.connect_in_progress)
                                it.blurredBitmap(context)?.let {
                                    connectView.setImageBitmap(it)
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            bwaViewModel = ViewModelProviders.of(it)[BWAViewModel::class.java]
        }
        // Scoped to the fragment, so the view model survives configuration changes while each new
        // fragment instance adds its own callback.
        connectViewModel = ViewModelProviders.of(this)[ConnectViewModel::class.java].apply {
            addOnPropertyChangedCallback(connectViewModelChangedCallback)
        }

        // On back, the camera is disconnected before navigating up; when context is null neither
        // happens and the press is still consumed.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            context?.let {
                ConnectionManager.disconnectFromCamera()
                findNavController().navigateUp()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ConnectFragmentBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@ConnectFragment
            viewModel = connectViewModel
            connectButton.setOnClickListener { connectToCamera() }
        }
        val view = binding.root

        // Tells the shared view model that the connect screen is now current, on every view
        // creation.
        bwaViewModel.newState(FragmentId.CONNECT)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack duplicates.
        ConnectionManager.connectedToCamera.observe(viewLifecycleOwner) {
            connectViewModel.cameraConnectionChanged(it)
        }

        ConnectionManager.connectionAttemptCanceledByUser.observe(viewLifecycleOwner) {
            connectViewModel.connectionAttemptCanceledByUser()
        }

        // The main menu is prepared for the camera's API version before navigating to the target
        // chosen by the view model.
        connectViewModel.entryAcceptedEvent.observe(viewLifecycleOwner) {
            bwaViewModel.prepareMainMenu(it.cameraApiVersion)
            activity?.navigateTo(it.targetId)
        }

        prepareHowToConnectAnimation(view)

        return view
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume so the receiver is never registered twice.
        broadcastManager?.unregisterReceiver(ConnectionManager)
    }

    override fun onResume() {
        super.onResume()
        broadcastManager?.registerReceiver(
            ConnectionManager,
            IntentFilter(ConnectionService.WIFI)
        )

        // Called after the receiver is registered, so WIFI broadcasts triggered by this call can
        // reach ConnectionManager.
        connectViewModel.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the view model, which can outlive this instance across a configuration
        // change, would keep a reference to the old fragment.
        connectViewModel.removeOnPropertyChangedCallback(connectViewModelChangedCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the Wi-Fi panel retries the connection, and only if Wi-Fi is now on;
        // otherwise the screen just stays idle.
        if (requestCode == WIFI_REQUEST_CODE && ConnectionManager.isWifiEnabled()) {
            connectToCamera()
        }
    }

    /**
     * Order matters: the login timer starts first, then the animation is paused and the screen
     * blurred, and only then does the secure setup begin.
     */
    private fun initiateConnectionToCamera() {
        AnalyticsConnect.startLoginTimer()
        pauseHowToConnectAnimation()
        connectViewModel.setupSecureConnection()
    }

    /**
     * The positive button opens location settings without leaving this screen, so the user has to
     * tap connect again after returning; the negative button leaves the screen.
     */
    private fun requestEnableGPS() {
        TwoButtonsDialogSupportFragment.showDialog(
            getString(R.string.gps_on_required_title),
            getString(R.string.gps_on_required_text),
            getString(R.string.location_permissions_settings_button),
            getString(android.R.string.cancel),
            null,
            parentFragmentManager,
            { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            },
            { dialog, _ ->
                dialog.dismiss()
                findNavController().navigateUp()
            }
        )
    }

    private fun connectToCamera() {
        AxisLog.d("Attempting to connect to camera")

        // For example, API 26 connects at once, API 28 with GPS off shows the GPS dialog, and API
        // 30 with Wi-Fi off shows the Wi-Fi dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            initiateConnectionToCamera()
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (GPSHelper.isGPSEnabled()) {
                initiateConnectionToCamera()
            } else {
                // GPS disabled. Need to enable it but it is only possible to do manually in Settings.
                requestEnableGPS()
            }
        } else {
            if (!ConnectionManager.isWifiEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                showTurnOnWifiDialog()
            } else {
                initiateConnectionToCamera()
            }
        }
    }

    /**
     * A messageResId of -1 means no message, so the dialog shows only the title.
     */
    internal fun showCameraRequestErrorDialog(response: BwaCGIResponse) {
        OkDialogSupportFragment.showDialog(
            getString(response.titleResId),
            response.messageResId.takeIf { it != -1 }?.let { getString(it) },
            getString(android.R.string.ok),
            parentFragmentManager,
            { dialog, _ ->
                dialog.dismiss()
                lifecycleScope.launch {
                    withContext(Dispatchers.Main) {
                        // Only errors flagged deleteCredentials remove the stored user and return
                        // to the welcome screen; other errors just close the dialog.
                        if (response.deleteCredentials) {
                            bwaViewModel.deleteUser()
                            bwaViewModel.navigateToWelcomeScreen()
                        }
                    }
                }
            }
        )
    }

    /**
     * There is only a continue button; it opens the Wi-Fi panel with WIFI_REQUEST_CODE so that
     * onActivityResult can retry the connection.
     */
    private fun showTurnOnWifiDialog() {
        TwoButtonsDialogSupportFragment.showDialog(
            null,
            getString(R.string.turn_wifi_on_dialog_message),
            getString(R.string.continue_button),
            null,
            null,
            parentFragmentManager,
            { dialog, _ ->
                dialog.dismiss()
                startActivityForResult(Intent(Settings.Panel.ACTION_WIFI), WIFI_REQUEST_CODE)
            },
            null
        )
    }

    /**
     * Chains the two intro animations: when the zoom-in clip ends, the highlight clip starts; the
     * listener is added again for each new view.
     */
    private fun prepareHowToConnectAnimation(view: View) {
        view.findViewById<LottieAnimationView>(R.id.camera_image_zoom_in).addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                view.findViewById<LottieAnimationView>(R.id.camera_image_highlight)
                    .playAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * The highlight is rewound to its first frame, and a blurred snapshot of the current view is
     * put into the connect_in_progress image.
     */
    private fun pauseHowToConnectAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.camera_image_zoom_in)
            .pauseAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.camera_image_highlight).apply {
            pauseAnimation()
            progress = 0f
        }

        view?.let {
            val connectView = requireView().findViewById<ImageView>(R.id.connect_in_progress)
            it.blurredBitmap(context)?.let { bitmap ->
                connectView.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Shows and plays the zoom-out clip, then reports its end to the view model, and hides the two
     * intro clips. Each call adds another listener to the same view.
     */
    internal fun startActivationCodeIntroAnimation() {
        requireView().findViewById<LottieAnimationView>(R.id.camera_image_zoom_out).apply {
            visibility = View.VISIBLE
            addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    connectViewModel.activationCodeAnimEnded()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            playAnimation()
        }

        val zoomInView = requireView().findViewById<LottieAnimationView>(R.id.camera_image_zoom_in)
        zoomInView.visibility = View.GONE
        val highlightView = requireView().findViewById<LottieAnimationView>(R.id.camera_image_highlight)
        highlightView.visibility = View.GONE
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the Wi-Fi settings panel.
         */
        const val WIFI_REQUEST_CODE = 1
    }
}
