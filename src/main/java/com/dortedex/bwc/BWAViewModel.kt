/*
 * Holds shared UI state and navigation decisions for the app's screens. It builds a VapixDevice
 * from the stored device settings, exposes bindable getters that the welcome screen reads, and
 * sends navigation targets through bwaNavigation. Screen changes arrive through newState, which
 * records the active FragmentId and rewrites the toolbar and tab-bar LiveData in BWAState for that
 * screen. Category and recording requests each keep a CancellationTokenSource, so a new request
 * cancels the previous one, and entering CONNECT cancels both. Permission checks and
 * MultiUserManager queries feed the private flags firstTimeUse and allPermissionsGranted, whose
 * setters call notifyChange() so every bindable getter can be re-read.
 */
package com.dortedex.bwc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.databinding.Bindable
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections

import bolts.CancellationTokenSource

import com.dortedex.bwc.analytics.AnalyticsDetails
import com.dortedex.bwc.analytics.AnalyticsPair
import com.dortedex.bwc.barcode.BarcodeFragmentDirections
import com.dortedex.bwc.compatibility.CameraFeature
import com.dortedex.bwc.compatibility.HiddenFeature
import com.dortedex.bwc.compatibility.SupportedFeatures
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.connection.VapixConnection
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.extensions.firstTimeAppUseOccurred
import com.dortedex.bwc.extensions.isFirstTimeAppUse
import com.dortedex.bwc.notifications.NotificationInfo
import com.dortedex.bwc.pairing.WelcomeFragmentDirections
import com.dortedex.bwc.recordinglist.ThumbnailModel
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.security.Credential
import com.dortedex.bwc.userguide.DailyUseModel
import com.dortedex.bwc.userguide.HelpFragmentDirections
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.bwc.util.Device
import com.dortedex.bwc.util.ObservableViewModel
import com.dortedex.bwc.util.PermissionHelper
import com.dortedex.bwc.util.SingleLiveEvent
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.lib.vapix3.VapixDevice

import kotlinx.coroutines.launch

/**
 * Lint's StaticFieldLeak check is suppressed for this class, which keeps a reference to the
 * Application it is constructed with.
 */
@SuppressLint("StaticFieldLeak")
class BWAViewModel(private val bwaApplication: Application) : ObservableViewModel(bwaApplication),
    LifecycleObserver {

    /**
     * Built on first access from the settings stored on BWAApplication. If the application is not
     * a BWAApplication, or its device is null, a default Device() supplies the values. Because the
     * fields are passed in once, later changes to the stored device do not reach this instance.
     */
    val device: VapixDevice by lazy {
        with(bwaApplication as? BWAApplication) {
            val stored = this?.device ?: Device()
            VapixDevice(
                stored.address,
                stored.port,
                stored.username,
                stored.password,
                stored.serialNumber
            )
        }
    }

    /**
     * Every navigation method below assigns bwaNavigation through .value, while snackBarMessage is
     * only fed through postValue in showSnackBar.
     */
    val bwaNavigation = SingleLiveEvent<NavDirections>()
    val snackBarMessage = SingleLiveEvent<WarningMessageInfo>()

    val dailyUseBitmap = MutableLiveData<Bitmap>()
    /**
     * Created on first use around device, so reading it also builds device if that has not
     * happened yet.
     */
    val thumbnailModel by lazy { ThumbnailModel(device) }

    var currentRecording : RecordingInfo? = null
    /**
     * Reading derives the id from currentRecording's track, giving an empty string when either of
     * them is null.
     */
    var currentRecordingId : String = ""
        get() {return currentRecording?.track?.recordingId ?: "" }
        set(value) { field = value }
    val recordingInfoList = MutableLiveData<List<RecordingInfo>>()

    /**
     * Assigned in init before any method can read it. Later updates change the LiveData values
     * inside it rather than replacing the BWAState.
     */
    lateinit var state : BWAState

    /**
     * Starts from the application's stored first-use flag and is cleared by firstAppUseOccurred.
     * Notifying is needed because the start button text, the welcome background and the permission
     * list all depend on it.
     */
    private var firstTimeUse = bwaApplication.isFirstTimeAppUse()
        set(value) {
            field = value
            notifyChange()
        }

    /**
     * Only updated as a side effect of checkMissingPermissions, so it reads false until that has
     * run at least once.
     */
    private var allPermissionsGranted = false
        set(value) {
            field = value
            notifyChange()
        }
    private var isPortraitModeLocked : Boolean = false

    /**
     * Describes the chrome of the screen named by activeFragment. activeFragment is a plain var,
     * while every other field is LiveData, so observers see toolbar and tab-bar changes but not
     * the fragment switch itself. The defaults start on CONNECT with all LiveData empty.
     */
    data class BWAState(
        var activeFragment: FragmentId = FragmentId.CONNECT,
        val toolBarVisibility: MutableLiveData<Boolean> = MutableLiveData(),
        val toolBarBackground: MutableLiveData<Drawable> = MutableLiveData(),
        val toolbarTitleVisibility: MutableLiveData<Boolean> = MutableLiveData(),
        val toolbarLogoVisibility: MutableLiveData<Boolean> = MutableLiveData(),
        val toolbarTitle: MutableLiveData<String> = MutableLiveData(),
        val toolbarActionButtonVisibility: MutableLiveData<Boolean> = MutableLiveData(),
        val toolbarActionButtonText: MutableLiveData<String> = MutableLiveData(),
        val tabBarVisibility: MutableLiveData<Boolean> = MutableLiveData(),
        val selectedTab: MutableLiveData<Int> = MutableLiveData()
    )

    init {
        state = BWAState()
    }

    @Bindable
    fun isPortraitModeOnly(): Boolean {
        return (!listOf(FragmentId.LIVE, FragmentId.PLAYBACK).contains(state.activeFragment) ||
                isPortraitModeLocked)
    }

    fun lockInPortraitMode(locked : Boolean){
        isPortraitModeLocked = locked
        // BR.portraitModeOnly is the generated binding id for isPortraitModeOnly, so bound views
        // query it again after the lock changes.
        notifyPropertyChanged(BR.portraitModeOnly)
    }

    @Bindable
    fun getWelcomeScreenBackground(): Drawable? {
        // Returns no background when shouldShowCityImageBackground holds, and the gradient
        // drawable otherwise.
        return if (shouldShowCityImageBackground()) null
        else getDrawable(R.drawable.background_gradient)
    }

    @Bindable
    fun getWelcomeTitle(): String {
        return bwaApplication.resources.getString(
            when {
                shouldShowWelcomeInstructions() -> R.string.welcome_first_time_title
                !MultiUserManager.isCurrentUserPairingCompleted() -> R.string.welcome_back_title
                else -> R.string.welcome_title
            }
        )
    }

    @Bindable
    fun getWelcomeStartButtonText(): String {
        return bwaApplication.resources.getString(
            if (!firstTimeUse && !shouldScanQR()) {
                if (!allPermissionsGranted) R.string.permissions_allow_access
                else if (isPairingInterrupted()) R.string.continue_button
                else R.string.connect_button_login
            } else {
                R.string.connect_button_pair
            }
        )
    }

    fun helpTopicSelected(id: HelpTopic) {
        // Because the when is used as an expression, it must cover every HelpTopic, so a new topic
        // needs a branch here.
        val navDirections: NavDirections = when (id) {
            HelpTopic.DAILY_USE -> HelpFragmentDirections.toDailyUse()
            HelpTopic.USER_GUIDE -> HelpFragmentDirections.toUserGuide()
            HelpTopic.PRIVACY_POLICY -> HelpFragmentDirections.toPrivacy()
            HelpTopic.REPORT_A_PROBLEM -> HelpFragmentDirections.toReportAProblem()
            HelpTopic.DEBUG -> HelpFragmentDirections.toDebug()
        }
        bwaNavigation.value = navDirections
    }

    fun prepareMainMenu(apiVersion: Double) {
        // Only ever sets hideAssistantView to true. After hiding, the recordings list is cleared
        // in both cases.
        if (!SupportedFeatures.enabled(CameraFeature.STATUS, apiVersion))
            hideAssistantView = true
        resetRecordingsList()
    }

    fun showSnackBar(messageInfo: WarningMessageInfo) {
        snackBarMessage.postValue(messageInfo)
    }

    @get:Bindable
    var hideAssistantView = false
        set(newValue) {
            field = newValue
            notifyPropertyChanged(BR.hideAssistantView)
        }

    fun loadDailyUseDocument(){
        // Runs in viewModelScope, so the load is cancelled when the view model is cleared.
        // Assigning .value after the call relies on viewModelScope resuming on the main thread.
        viewModelScope.launch {
            dailyUseBitmap.value =
                DailyUseModel.getDailyUseBitmap(bwaApplication.applicationContext)
        }
    }

    /**
     * The list appears only for a returning user who lacks a permission. On first use it stays
     * hidden.
     */
    @Bindable
    fun isPermissionsListVisible() = (!firstTimeUse && !allPermissionsGranted)

    @Bindable
    fun isPairingInterrupted(): Boolean {
        return !shouldScanQR() && !MultiUserManager.isCurrentUserPairingCompleted()
    }

    @Bindable
    fun isUserInfoVisible(): Boolean {
        with(MultiUserManager) {
            with(SupportedFeatures) {
                // With the MULTI_USER hidden feature enabled, any stored user is enough. Without
                // it, the current user must be paired and still hold unexpired credentials.
                return if (SupportedFeatures.enabled(bwaApplication.applicationContext, HiddenFeature.MULTI_USER))
                    numberOfUsers() > 0 else {
                    isCurrentUserPairingCompleted() && !currentUserCredentialsExpired()
                }
            }
        }
    }

    @Bindable
    fun getUserName(): String {
        return MultiUserManager.selectedUserCredentials(Credential.NICE_NAME)
    }

    @Bindable
    fun getPairingPrompt(): Int {
        return if (MultiUserManager.isCurrentUserPairingCompleted()) R.string.paired_with_prompt
        else R.string.pairing_ongoing_with_prompt
    }

    fun isCertificatesExpiringInfoVisible(): Boolean {
        return MultiUserManager.currentlyInCertificateNoticePeriod()
    }

    fun inAppCertificateExpiringNotice() : NotificationInfo? {
        return MultiUserManager.inAppCertificateExpiringNotice(bwaApplication.applicationContext)
    }

    fun onUsersLinkClicked() {
        // Chooses the multi-user list when the MULTI_USER hidden feature is on, and the single
        // users screen otherwise.
        bwaNavigation.value =  if (SupportedFeatures.enabled(bwaApplication.applicationContext,
                HiddenFeature.MULTI_USER))
        WelcomeFragmentDirections.toMultiUsers()
        else WelcomeFragmentDirections.toUsers()
    }

    fun navigateToWelcomeScreen() {
        bwaNavigation.value = WelcomeFragmentDirections.toWelcomeFragment()
    }

    fun navigateToBarcodeScanner() {
        bwaNavigation.value = BarcodeFragmentDirections.toBarcodeScanner()
    }

    fun firstAppUseOccurred() {
        // Persists the flag on the application first, then clears the local copy, whose setter
        // notifies bound views.
        bwaApplication.firstTimeAppUseOccurred()
        firstTimeUse = false
    }

    fun nextFragment(): Int {
        // Returns an action id. Missing permissions send the user to the welcome screen before
        // anything else, then a needed QR scan leads to the barcode scanner, and otherwise to
        // connect. Each call also refreshes allPermissionsGranted through checkMissingPermissions.
        return when {
            checkMissingPermissions().isNotEmpty() -> R.id.toWelcomeFragment
            shouldScanQR() -> R.id.toBarcodeScanner
            else -> R.id.toConnectFragment
        }
    }

    fun fragmentUsesNetworkConnection(fragmentId: Int): Boolean {
        // Only the welcome and barcode destinations count as offline. Every other id, including
        // ids not known here, counts as using the network.
        return !listOf(
            R.id.welcomeFragment,
            R.id.barcodeFragment
        ).contains(fragmentId)
    }

    fun getAuthorizedDestination (target: Int) = when {
        // Only the recordings-list action is gated. It is kept when the session's access level
        // equals RECORDINGS_ACCESS, and redirected to the unauthorized action otherwise, including
        // when there is no session data. Every other target passes through unchanged.
        target == R.id.toRecordingsList -> {
            if (ConnectionManager.getSessionData()?.accessLevel == SessionData.RECORDINGS_ACCESS)
                R.id.toRecordingsList else R.id.toUnauthorized
        }
        else                            -> target
    }

    /**
     * Holds the source of the latest categories request, so the next fetch or
     * cancelAnyOngoingCameraRequests can cancel it.
     */
    private var categoriesCancellationTokenSource: CancellationTokenSource?
            = null
    /**
     * Stays null until a response sets it. supportsCategories reads null as no support, while
     * hasCategories also needs a non-empty list.
     */
    private var categories: List<Category>? = null
    fun fetchCategories() {
        // Cancel any other requests
        categoriesCancellationTokenSource?.cancel()
        val tokenSource = CancellationTokenSource()
        categoriesCancellationTokenSource = tokenSource

        // The callback overwrites categories with whatever arrives, and logs the size only when
        // the response is non-null.
        VapixConnection.getCategories(device, tokenSource.token) { response ->
            categories = response
            categories?.let { AnalyticsDetails.logCategoryListSize(it.size) }
        }
    }

    fun getCategories(): List<Category> {
        // The list is copied, so the stored categories are never modified. A placeholder with an
        // empty id and the no-category title goes first. For example, two fetched categories give
        // three entries, and no fetch gives only the placeholder.
        val list = categories?.toMutableList() ?: mutableListOf()
        val title = bwaApplication.resources.getString(R.string.no_category_selected)
        list.add(
            0,
            Category(
                "",
                title
            )
        )
        return list
    }

    fun hasCategories() = !categories.isNullOrEmpty()

    fun supportsCategories() = categories != null

    private var recordingsCancellationTokenSource: CancellationTokenSource? = null
    fun updateRecordingsList() {
        // Cancel any other requests
        recordingsCancellationTokenSource?.cancel()
        val tokenSource = CancellationTokenSource()
        recordingsCancellationTokenSource = tokenSource
        // Uses the same cancel-then-replace pattern as fetchCategories. Results go through
        // postValue, which is allowed from whatever thread the callback runs on.
        VapixConnection.getRecordings(device, tokenSource.token) { newRecordingInfoList ->
            recordingInfoList.postValue(newRecordingInfoList)
        }
    }

    fun resetRecordingsList() {
        // Posts an empty list rather than null, so observers always receive a list.
        recordingInfoList.postValue(emptyList())
    }

    fun isConnectedToCamera() = ConnectionManager.isConnectedToCamera()

    suspend fun deleteUser(userId: String? = null) {
        // MultiUserManager deletes the given user, or the selected user when userId is null. The
        // pairing-removed event is logged after either path completes.
        with(MultiUserManager) {
            if (userId != null) {
                deleteUser(userId)
            } else {
                deleteSelectedUser()
            }
        }
        AnalyticsPair.logPairingRemoved()
    }

    fun newState(newState: FragmentId) {
        // Records the screen and then reapplies its chrome. handleStateChange is public, so it can
        // also be called alone to refresh the current screen.
        state.activeFragment = newState
        handleStateChange()
    }

    fun handleStateChange() {
        // Portrait mode depends on the active fragment.
        notifyPropertyChanged(BR.portraitModeOnly)
        // Read from the current configuration on each call. Only the LIVE branch uses it.
        var isPortraitOrientation =
            bwaApplication.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        when (state.activeFragment) {
            FragmentId.WELCOME -> {
                state.toolBarVisibility.value = true
                // Uses the default toolbar colour only when the city-image background is not
                // shown, matching getWelcomeScreenBackground.
                state.toolBarBackground.value =
                    if (!shouldShowCityImageBackground()) getDrawable(R.color.toolbar_background_default)
                    else null
                state.toolbarTitleVisibility.value = false
                // The logo shows on first use, or once the current user is paired.
                state.toolbarLogoVisibility.value =
                    firstTimeUse || MultiUserManager.isCurrentUserPairingCompleted()
                state.toolbarActionButtonVisibility.value = true
                state.toolbarActionButtonText.value =
                    bwaApplication.resources.getString(R.string.toolbar_help_button)
                state.tabBarVisibility.value = false
            }
            FragmentId.BARCODE -> {
                // Expired users are removed in a coroutine, and the visibility writes below do not
                // wait for that removal to finish.
                viewModelScope.launch {
                    with(MultiUserManager) {
                        removeAnyExpiredUsers()
                    }
                }
                state.toolBarVisibility.value = false
                state.tabBarVisibility.value = false
            }
            FragmentId.HELP, FragmentId.PRIVACY, FragmentId.OFFLINE_HELP,
            FragmentId.USERS_LIST, FragmentId.FEATURE_ACTIVATION -> {
                state.toolBarVisibility.value = false
                state.tabBarVisibility.value = false
            }
            FragmentId.CONNECT -> {
                state.toolBarVisibility.value = false
                state.tabBarVisibility.value = false
                // Entering the connect screen cancels any outstanding category and recording
                // requests.
                cancelAnyOngoingCameraRequests()
            }
            FragmentId.RECORDINGS_LIST -> {
                state.toolBarVisibility.value = true
                state.toolBarBackground.value = getDrawable(R.color.toolbar_background_default)
                state.toolbarLogoVisibility.value = false
                state.toolbarActionButtonText.value =
                    bwaApplication.resources.getString(R.string.toolbar_help_button)
                state.toolbarActionButtonVisibility.value = true
                state.toolbarTitleVisibility.value = false
                state.tabBarVisibility.value = true
            }
            FragmentId.LIVE -> {
                with(state) {
                    // The tab bar follows orientation: shown in portrait, hidden in landscape.
                    tabBarVisibility.value = isPortraitOrientation
                    toolBarVisibility.value = false
                }
            }
            FragmentId.ASSISTANT -> {
                state.tabBarVisibility.value = true
                state.toolBarVisibility.value = true
                state.toolbarTitleVisibility.value = false
                state.toolbarActionButtonVisibility.value = false
            }
            FragmentId.PLAYBACK -> {
                state.toolBarBackground.value = getDrawable(R.color.playback_background)
                // Formatted from the current recording's start time. An empty string is passed
                // when no recording is selected.
                state.toolbarTitle.value = TimeFormattingUtils.formatDayAndTimeForUI(
                    bwaApplication.applicationContext, currentRecording?.playbackStartTime() ?: "")
                state.toolbarLogoVisibility.value = false
                state.toolbarTitleVisibility.value = true
                state.toolbarActionButtonVisibility.value = false
                state.tabBarVisibility.value = false
                state.toolBarVisibility.value = false
            }
            FragmentId.DETAILS -> {
                state.toolbarTitle.value = ""
                state.tabBarVisibility.value = false
                state.toolBarVisibility.value = false
            }
            FragmentId.UNAUTHORIZED -> {
                state.toolBarBackground.value = getDrawable(R.color.toolbar_background_default)
                state.toolbarTitle.value = ""
                state.toolbarLogoVisibility.value = false
                state.tabBarVisibility.value = true
                state.toolBarVisibility.value = true
            }
            FragmentId.DEBUG -> {
                with(state) {
                    toolBarVisibility.value = true
                    toolbarTitleVisibility.value = true
                    toolbarTitle.value = bwaApplication.resources.getString(R.string.debug_settings_title)
                    toolBarBackground.value = getDrawable(R.color.toolbar_background_default)
                    toolbarLogoVisibility.value = false
                    toolbarActionButtonVisibility.value = false
                    tabBarVisibility.value = false
                }
            }
        }
    }

    private fun cancelAnyOngoingCameraRequests() {
        // Cancels and forgets both request sources. A later fetch creates a fresh source either
        // way.
        categoriesCancellationTokenSource?.let {
            it.cancel()
            categoriesCancellationTokenSource = null
        }
        recordingsCancellationTokenSource?.let {
            it.cancel()
            recordingsCancellationTokenSource = null
        }

    }

    // region permissions
    fun checkMissingPermissions(): MutableList<Permission> {
        val notGrantedList = mutableListOf<Permission>()
        // Location is checked only on API levels above O (26), so on O and below only the camera
        // is checked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            if (!PermissionHelper.hasPermission(
                    bwaApplication.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                notGrantedList.add(
                    Permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        R.drawable.ic_location_permission, R.string.permission_to_access_location_text
                    )
                )
            }
        }
        if (!PermissionHelper.hasPermission(
                bwaApplication.applicationContext,
                Manifest.permission.CAMERA
            )
        ) {
            notGrantedList.add(
                Permission(
                    Manifest.permission.CAMERA,
                    R.drawable.ic_camera_permission, R.string.permission_to_access_camera_text
                )
            )
        }
        // Every call refreshes allPermissionsGranted, whose setter notifies bound views. For
        // example, with only the camera missing, the result is a one-item list and the flag
        // becomes false.
        allPermissionsGranted = notGrantedList.isEmpty()
        return notGrantedList
    }
    // endregion

    private fun shouldScanQR(): Boolean {
        with(MultiUserManager) {
            // A QR scan is needed when no users exist, or when the current user's credentials have
            // expired.
            return numberOfUsers() == 0 || currentUserCredentialsExpired()
        }
    }

    fun shouldShowWelcomeInstructions(): Boolean {
        return MultiUserManager.numberOfUsers() == 0
    }

    private fun shouldShowCityImageBackground(): Boolean {
        // True on first use, when permissions are granted and a scan is needed, or once the
        // current user is paired. Both the welcome background and the WELCOME toolbar depend on
        // it.
        return firstTimeUse ||
                (allPermissionsGranted && shouldScanQR()) ||
                MultiUserManager.isCurrentUserPairingCompleted()
    }

    private fun getDrawable(@DrawableRes drawableId: Int): Drawable? {
        // Resolves through the application context, so theme attributes come from the application
        // theme rather than an activity's.
        return bwaApplication.applicationContext.getDrawable(drawableId)
    }
}
