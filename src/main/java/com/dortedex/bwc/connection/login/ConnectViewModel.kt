/*
 * Drives the login screen through connecting to the camera, pairing it with a user-entered
 * activation code and obtaining a session token, exposing each step to data binding. The usual
 * path is setupSecureConnection, then cameraConnectionChanged(true), which calls
 * setupSecureConnection again, then checkPairingToken, then codeEnteredByUserCallback, then
 * requestSessionToken, which also starts handleCertificateRolling and a keep-alive whose reply
 * posts entryAcceptedEvent. Progress is held in connectionState and pairingState, and the derived
 * bindable getters read both. Camera callbacks are relaunched in viewModelScope before they touch
 * bindable state, and every state change that affects the derived getters is followed by
 * notifyUIChange.
 */
package com.dortedex.bwc.connection.login

import android.app.Application
import androidx.databinding.Bindable
import androidx.lifecycle.viewModelScope
import com.dortedex.bwc.BR
import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.bwc.WarningMessageInfo
import com.dortedex.bwc.analytics.AnalyticsConnect
import com.dortedex.bwc.analytics.AnalyticsPair
import com.dortedex.bwc.analytics.AnalyticsUserCredentials
import com.dortedex.bwc.analytics.CertificateEvent
import com.dortedex.bwc.analytics.ErrorMessage
import com.dortedex.bwc.certificates.CertificateManager
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.certificates.CertificateUploadData
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.extensions.deviceName
import com.dortedex.bwc.extensions.isRunningTest
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.ObservableViewModel
import com.dortedex.bwc.util.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConnectViewModel(val app: Application) : ObservableViewModel(app) {
    companion object {
        /**
         * Maximum number of request attempts towards the camera.
         */
        const val MAX_REQUEST_ATTEMPTS = 15
        /**
         * Passed as the third argument of the WarningMessageInfo that handleCertificateRolling
         * shows when the camera lacks certificate rolling.
         */
        const val WARNING_MESSAGE_DURATION = 5000

        /**
         * Delay before the display of a possible warning message.
         */
        const val WARNING_MESSAGE_DELAY = 5000L
    }

    /**
     * The cast requires the Application to be a BWAApplication, otherwise construction throws
     * ClassCastException; every VAPIX request below targets this device.
     */
    val vapixDevice = (app as BWAApplication).device.vapixDevice
    /**
     * Posted only after a session token and the keep-alive reply arrive, carrying the parsed API
     * version and the navigation destination.
     */
    val entryAcceptedEvent = SingleLiveEvent<MainEntryData>()

    /**
     * Each state setter notifies only its own binding id, so callers that change it also call
     * notifyUIChange to refresh the derived getters.
     */
    @Bindable
    var connectionState: ConnectionState = ConnectionState.NOT_CONNECTED
        set(value) {
            field = value
            AxisLog.d("Connection state: $field")
            notifyPropertyChanged(BR.connectionState)
        }

    @Bindable
    var pairingState: PairingState = PairingState.NOT_STARTED
        set(value) {
            field = value
            AxisLog.d("Pairing state: $field")
            notifyPropertyChanged(BR.pairingState)
        }

    /**
     * Holds the last pairing or connection failure; it is only overwritten by a later failure and
     * never reset to NONE here.
     */
    @Bindable
    var cgiResponseError: BwaCGIResponse = BwaCGIResponse.BWA_PAIR_RESULT_NONE
        set(value) {
            field = value
            AxisLog.d("CGI response error code: ${field.code}")
            notifyPropertyChanged(BR.cgiResponseError)
        }

    /**
     * Displays warning message when certificate credentials rolling is planned but
     * the camera doesn't support certificate rolling
     */
    @Bindable
    var cgiResponseWarning: WarningMessageInfo? = null
        set(value) {
            field = value
            AxisLog.d("CGI response warning: $field")
            notifyPropertyChanged(BR.cgiResponseWarning)
        }

    /**
     * Set when a connect was started on the user's behalf, so the next connected callback resumes
     * setupSecureConnection exactly once.
     */
    private var connectionToCameraRequested = false
    /**
     * Guards the activation code field until the view reports its animation finished through
     * activationCodeAnimEnded().
     */
    private var activationCodeAnimEnded = false

    /**
     * Resets a connection attempt that was initiated but not completed.
     */
    fun onResume() {
        // onResume leaves connectionToCameraRequested as it is, so a later
        // cameraConnectionChanged(true) still resumes setupSecureConnection.
        if (connectionState == ConnectionState.CONNECTION_INITIATED) {
            connectionState = ConnectionState.NOT_CONNECTED
            notifyUIChange()
        }
    }

    /**
     * True only when all three hold, e.g. CONNECTED, animation ended and ACTIVATION_CODE_INVALID
     * shows the field again so the user can retry.
     */
    @Bindable
    fun isActivationCodeInputFieldVisible(): Boolean = isConnectedToCamera() &&
                                              activationCodeAnimEnded &&
                                              listOf<PairingState>(PairingState.PAIRING_TOKEN_VALIDATED,
                                                                   PairingState.ACTIVATION_CODE_INVALID).contains(pairingState)

    /**
     * Spinner shows while connecting, or while connected and waiting on either the pairing reply
     * or the session token reply.
     */
    @Bindable
    fun isProgressFeedbackActive(): Boolean = connectionState == ConnectionState.CONNECTION_INITIATED ||
                                              (isConnectedToCamera() && listOf(PairingState.ACTIVATION_CODE_ENTERED,
                                                                               PairingState.PAIRED_REQUESTING_SESSION_TOKEN
                                                                              ).contains(pairingState))

    @Bindable
    fun getConnectionTitle() = when (pairingState) {
        PairingState.PAIRING_TOKEN_VALIDATED -> app.getString(R.string.activation_code_title)
        PairingState.ACTIVATION_CODE_INVALID -> app.getString(R.string.activation_code_error_title)
        else                                 -> app.getString(R.string.activate_camera_title)
    }

    /**
     * Determines when the "continue" button should be shown.
     */
    @Bindable
    fun isContinueButtonVisible() = listOf<PairingState>(PairingState.NOT_STARTED,
                                                         PairingState.ACTIVATION_CODE_VALID,
                                                         PairingState.SESSION_TOKEN_OK).contains(pairingState)

    /**
     * Called when the user cancels the connection attempt to the camera.
     */
    fun connectionAttemptCanceledByUser() {
        // The flag connectionToCameraRequested is not cleared, so a connection that completes
        // afterwards still proceeds into setupSecureConnection.
        connectionState = ConnectionState.NOT_CONNECTED
        AnalyticsConnect.logLoginFailed(ErrorMessage.CONNECT_ATTEMPT_CANCELED)
        notifyUIChange()
    }

    /**
     * Called when the connection state changes.
     */
    fun cameraConnectionChanged(connected: Boolean) {
        // The derived getters depend on this state, which is why notifyUIChange follows before any
        // further step.
        connectionState = if (connected) {
            ConnectionState.CONNECTED
        } else {
            ConnectionState.NOT_CONNECTED
        }
        notifyUIChange()
        // After connection, continue with the secure connection if it was requested.
        if (connected && connectionToCameraRequested) {
            // Clearing the flag first means repeated connected callbacks do not restart the secure
            // connection.
            AxisLog.d("Connected. Set up secure connection requested")
            connectionToCameraRequested = false
            setupSecureConnection()
        }
    }

    /**
     * Visually initiates the connection to the camera and also initiates the
     * pairing sequence in sequential order.
     */
    fun setupSecureConnection() {
        // Branch order matters: connection is established before pairing, and pairing is checked
        // before a session token is requested.
        when {
            // Connect first; setupSecureConnection() is called again once connected
            !isConnectedToCamera() -> {
                connectionToCameraRequested = true
                ConnectionManager.connectToCamera(app)
                connectionState = ConnectionState.CONNECTION_INITIATED
                notifyUIChange()
            }
            // Skip this step if a previous activation code has already
            // been accepted for the current selected user profile
            !isSetupCompleted() -> {
                // The pairing timer starts here so it measures from the token check through to the
                // pairing result logged later.
                AnalyticsPair.startPairingTimer()
                checkPairingToken()
            }
            else -> {
                // Setting CONNECTED without notifyUIChange is covered because requestSessionToken
                // calls notifyUIChange right after changing pairingState.
                connectionState = ConnectionState.CONNECTED
                requestSessionToken()
            }
        }
    }

    /**
     * Checks the validity of the selected user's pairing token on the camera.
     */
    private fun checkPairingToken() {
        AxisLog.d("Check pairing token validity")
        // Uses the selected user's stored pairing token, and retries up to MAX_REQUEST_ATTEMPTS
        // (15) before the callback receives null.
        VapixConnection.checkPairingTokenAsync(vapixDevice,
                                               MultiUserManager.selectedUserCredentials(Credential.PAIRING_TOKEN),
                                               MAX_REQUEST_ATTEMPTS) { metadata ->
            viewModelScope.launch {
                if (metadata != null) {
                    // An error takes precedence: when metadata.error is set, also returns it
                    // non-null, so the data code branch is skipped.
                    metadata.error?.also {
                        // Error during request of pairing token status
                        AxisLog.d("Pairing token validity error: " + it.message)
                        cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_INTERNAL_ERR
                        AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_ERROR, it.code)
                    }
                        ?: metadata.data?.code.also {
                        // A null data code falls into the else branch, where it is reported as -1.
                        when (it) {
                            BwaCGIResponse.BWA_PAIR_RESULT_OK.code              -> {
                                // This is the only outcome that leads on to the activation code
                                // field; it stays hidden until the animation has also ended.
                                pairingState = PairingState.PAIRING_TOKEN_VALIDATED
                                notifyUIChange()
                            }
                            // Drops to NOT_CONNECTED without calling disconnectFromCamera, unlike
                            // the session-expired branch below.
                            BwaCGIResponse.BWA_PAIR_RESULT_TOKEN_EXPIRED.code   -> {
                                AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_EXPIRED)
                                connectionState = ConnectionState.NOT_CONNECTED
                                cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_TOKEN_EXPIRED
                            }
                            BwaCGIResponse.BWA_PAIR_RESULT_SESSION_EXPIRED.code -> {
                                AxisLog.d("Pairing session expired")
                                AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_ERROR,
                                                               BwaCGIResponse.BWA_PAIR_RESULT_SESSION_EXPIRED.code)
                                // An expired session also tears down the camera connection before
                                // the error is published.
                                ConnectionManager.disconnectFromCamera(true)
                                connectionState = ConnectionState.NOT_CONNECTED
                                cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_SESSION_EXPIRED
                            }
                            else                                                -> {
                                // Example: a reply with data null logs "-1" and maps to
                                // BWA_PAIR_RESULT_INVALID_TOKEN; any unrecognized code gives the
                                // same error.
                                val errorCode = metadata.data?.code ?: -1
                                AxisLog.d("Pairing token validity error: $errorCode")
                                AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_ERROR, errorCode)
                                connectionState = ConnectionState.NOT_CONNECTED
                                cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_INVALID_TOKEN
                            }
                        }
                    }
                } else {
                    // No state response from camera
                    AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_REQUEST_TIMEOUT)
                    // Here and in the error branch connectionState is left unchanged, unlike the
                    // explicit rejection branches.
                    cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_INTERNAL_ERR
                }
            }
        }
    }

    fun activationCodeAnimEnded() {
        // Only set to true, never reset, so once the animation has run the field visibility
        // depends on the states alone.
        activationCodeAnimEnded = true
        notifyUIChange()
    }

    /**
     * Only CONNECTED counts; CONNECTION_INITIATED is still treated as not connected.
     */
    fun isConnectedToCamera() = connectionState == ConnectionState.CONNECTED

    /**
     * Check if camera has already been paired and user has provided a BWA activation code.
     */
    fun isSetupCompleted() = pairingState == PairingState.ACTIVATION_CODE_VALID ||
            MultiUserManager.isCurrentUserPairingCompleted()

    /**
     * Requests a session token from the paired camera.
     */
    internal fun requestSessionToken() {
        // Entering this state turns on isProgressFeedbackActive and hides the continue button
        // until the reply arrives.
        pairingState = PairingState.PAIRED_REQUESTING_SESSION_TOKEN
        notifyUIChange()
        // Both callbacks come on the request thread; bindable state and its dialogs need the main thread.
        VapixConnection.requestSessionToken(vapixDevice, MAX_REQUEST_ATTEMPTS) { cameraSessionData -> viewModelScope.launch {
            if (cameraSessionData != null) {
                // Session data is stored first so the certificate and keep-alive requests that
                // follow can use it.
                ConnectionManager.setSessionData(cameraSessionData)
                // Certificate rolling is started without waiting for it, so the login continues
                // regardless of its outcome.
                handleCertificateRolling()
                VapixConnection.keepAliveAsync(vapixDevice) { metadata, _ -> viewModelScope.launch {
                    // Missing metadata or apiVersion defaults to 1.0, so navigation proceeds even
                    // when the keep-alive returns nothing.
                    val parsedVersion: Double = metadata?.apiVersion?.toDouble() ?: 1.0
                    val entryPoint =
                        if (cameraSessionData.accessLevel == SessionData.RECORDINGS_ACCESS) {
                            R.id.toRecordingsList
                        }
                        else {
                            R.id.toLive
                        }
                    // postValue queues the value for delivery on the main thread.
                    entryAcceptedEvent.postValue(MainEntryData(parsedVersion, entryPoint))
                    pairingState = PairingState.SESSION_TOKEN_OK
                    AnalyticsConnect.logLoginSucceeded()
                    // Periodic keep-alive requests are skipped when running under tests.
                    if (!app.isRunningTest()) {
                        ConnectionManager.sendKeepAliveRequest()
                    }
                }}
            } else {
                AnalyticsConnect.logLoginFailed(ErrorMessage.STREAMING_TOKEN_REQUEST_FAILED)
                cgiResponseError = BwaCGIResponse.BWA_CONNECTION_FAILED
                // Resetting to NOT_STARTED shows the continue button again so the user can retry.
                pairingState = PairingState.NOT_STARTED
            }
            // Runs after either branch so the derived getters reflect the success or failure.
            notifyUIChange()
        }}
    }

    /**
     * Check that the camera supports certificates rolling and upload the client certificates
     * of the prepared certificate rolling generations.
     *
     * In case the camera does not support certificate rolling and the selected profile is
     * currently in its certificate notice period, then display a warning message notifying
     * that the camera does not support certificate rolling.
     */
    internal fun handleCertificateRolling() {
        // A null metadata is taken to mean the camera does not support the certificate list
        // request at all.
        VapixConnection.requestCertificatesListAsync(vapixDevice) { metadata ->
            if (metadata != null) {
                // Requesting certificate list is OK, device supports certificate login credentials
                // rolling
                SupportedFeatures.setFeatureEnabled(BWAApplication.appContext,
                                                    CameraFeature.CERTIFICATE_ROLLING,
                                                    true)
                // The feature is marked enabled even when the reply carries an error, since the
                // request itself was answered.
                metadata.error?.also {
                    AxisLog.d("Requesting certificates list failed: $it")
                    AnalyticsUserCredentials.logEvent(CertificateEvent.CERT_LIST_REQUEST_FAILED,
                                                      null,
                                                      it.code)
                } ?: metadata.data?.also { certList ->
                    // Upload the client certificate of each prepared generation
                    viewModelScope.launch {
                        // Each generation returned by prepareGenerations for this camera's
                        // certificate list gets its own upload request.
                        val clientCertGenerations = MultiUserManager.prepareGenerations(certList)
                        clientCertGenerations.forEach {
                            AxisLog.d("Uploading client cert for generation: ${it.hexFingerprint}")
                            // A generation whose client certificate cannot be read as PEM is
                            // skipped without logging or analytics.
                            CertificateManager.getPEMCertificate(it.clientCertificateAlias, true)?.also { pemCert ->
                                VapixConnection.uploadClientCertificateAsync(vapixDevice,
                                                                             pemCert,
                                                                             it.hexFingerprint) { metadata ->
                                    when (metadata?.data?.code) {
                                        // A fresh upload and a duplicate are both recorded as
                                        // uploaded, keyed by the generation's server certificate
                                        // fingerprint.
                                        CertificateUploadData.Response.OK.code        -> {
                                            AxisLog.d("Client cert upload succeeded")
                                            MultiUserManager.clientCertificateUploaded(it.serverCertificateFingerprint)
                                        }
                                        CertificateUploadData.Response.DUPLICATE.code -> {
                                            AxisLog.d("Client cert already uploaded previously")
                                            MultiUserManager.clientCertificateUploaded(it.serverCertificateFingerprint)
                                        }
                                        else                                          -> {
                                            // A null reply reaches this branch too, logging and
                                            // reporting a null code.
                                            AxisLog.d("Failed to upload client certificate: " + metadata?.data?.code)
                                            AnalyticsUserCredentials.logEvent(CertificateEvent.CERT_UPLOAD_FAILED,
                                                                              null,
                                                                              metadata?.data?.code)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Requesting certificate list is not OK,
                // this camera does not support certificate login credentials rolling
                AxisLog.d("Certificates list not supported")
                // The warning is shown only for profiles inside their certificate notice period;
                // otherwise an unsupported camera is silent.
                if (MultiUserManager.currentlyInCertificateNoticePeriod()) {
                    viewModelScope.launch {
                        // withContext(Dispatchers.Main) keeps the bindable setter on the main
                        // thread after the 5000 ms delay.
                        withContext(Dispatchers.Main) {
                            delay(WARNING_MESSAGE_DELAY)
                            cgiResponseWarning = WarningMessageInfo(R.string.failed_to_update_credentials,
                                                                    CameraFeature.CERTIFICATE_ROLLING.firmwareVersion,
                                                                    WARNING_MESSAGE_DURATION)
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the bindable properties derived from the connection and pairing states.
     */
    internal fun notifyUIChange() {
        // Refreshes all four getters derived from connectionState, pairingState and the animation
        // flag; the state setters do not do this themselves.
        notifyPropertyChanged(BR.activationCodeInputFieldVisible)
        notifyPropertyChanged(BR.progressFeedbackActive)
        notifyPropertyChanged(BR.connectionTitle)
        notifyPropertyChanged(BR.continueButtonVisible)
    }

    /**
     * Runs after the property initializers declared above it, so the pairingState setter can
     * already notify bindings here.
     */
    init {
        // Initialization is launched without awaiting it, ahead of any later getPEMCertificate
        // calls.
        viewModelScope.launch { CertificateManager.initManager() }
        // A stored non-blank activation code marks the user as already activated, which makes
        // isSetupCompleted true and skips the pairing token check.
        pairingState = if (MultiUserManager.selectedUserCredentials(Credential.ACTIVATION_CODE)
                .isNotBlank()
        ) {
            PairingState.ACTIVATION_CODE_VALID
        } else {
            PairingState.NOT_STARTED
        }
    }

    /**
     * The user has entered an activation code.
     * The activation code is sent to the camera together with the client certificate.
     * If the activation succeeds, a session token is subsequently requested.
     */
    val codeEnteredByUserCallback: (String) -> Unit = { activationCode ->
        pairingState = PairingState.ACTIVATION_CODE_ENTERED
        notifyUIChange()

        viewModelScope.launch {
            // The certificate follows the currently selected user, so switching profiles changes
            // which certificate is sent.
            val clientCertAlias = MultiUserManager.selectedClientCertificateAlias()
            // When no PEM certificate is available nothing is sent and pairingState stays
            // ACTIVATION_CODE_ENTERED, keeping the spinner on.
            val clientCert = CertificateManager.getPEMCertificate(clientCertAlias, true)

            // do not proceed if required client certificate is not available
            clientCert?.also {
                AxisLog.d("Request pairing with camera")
                // The pairing request carries the stored pairing token, the typed code, this
                // device's name and the client certificate.
                VapixConnection.pairDeviceAsync(vapixDevice,
                                                MultiUserManager.selectedUserCredentials(Credential.PAIRING_TOKEN),
                                                activationCode,
                                                app.deviceName(),
                                                clientCert) { metadata ->
                    viewModelScope.launch {
                        // Relaunched in viewModelScope so the state changes below run on the main
                        // thread.
                        if (metadata != null) {
                            // A reply error is reported as an invalid token regardless of its own
                            // code.
                            metadata.error?.also {
                                AxisLog.d("Pairing failed. " + it.message)
                                cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_INVALID_TOKEN
                                AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_TOKEN_ERROR, it.code)
                            }
                                ?: when (metadata.data?.code) {
                                BwaCGIResponse.BWA_PAIR_RESULT_OK.code          -> {
                                    // The activation code is stored only after the camera accepts
                                    // it, which is what init later reads to restore
                                    // ACTIVATION_CODE_VALID.
                                    MultiUserManager.selectedUserPairingCompleted(activationCode)
                                    AnalyticsPair.logPairingSucceeded()
                                    pairingState = PairingState.ACTIVATION_CODE_VALID
                                    // The session token request is made directly, without going
                                    // through setupSecureConnection again.
                                    requestSessionToken()
                                }
                                BwaCGIResponse.BWA_PAIR_RESULT_INVALID_PIN.code -> {
                                    AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_FAILED,
                                                                   BwaCGIResponse.BWA_PAIR_RESULT_INVALID_PIN.code)
                                    // Switching to ACTIVATION_CODE_INVALID changes the title and
                                    // shows the input field again for another attempt.
                                    pairingState = PairingState.ACTIVATION_CODE_INVALID
                                    notifyUIChange()
                                }
                                else                                            -> {
                                    // Maps the returned code back to a BwaCGIResponse constant
                                    // when one matches; an unknown or null code becomes
                                    // BWA_PAIR_RESULT_INTERNAL_ERR.
                                    cgiResponseError = BwaCGIResponse.values()
                                        .firstOrNull { error -> error.code == metadata.data?.code }
                                        ?: BwaCGIResponse.BWA_PAIR_RESULT_INTERNAL_ERR
                                    AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_FAILED, cgiResponseError.code)
                                }
                            }
                        } else {
                            AxisLog.d("Pairing failed.")
                            AnalyticsPair.logPairingFailed(ErrorMessage.PAIRING_FAILED)
                            // A missing reply is reported as BWA_PAIR_RESULT_NOT_FOUND, unlike the
                            // token check, which reports a missing reply as an internal error.
                            cgiResponseError = BwaCGIResponse.BWA_PAIR_RESULT_NOT_FOUND
                        }
                    }
                }
            }
        }
    }
}
