/*
 * Hosts the app's main navigation screen. It binds BWAViewModel to the layout and wires the
 * toolbar help button and the bottom navigation bar to the nav host. It turns view model events
 * into navigation, snackbars, menu changes and orientation changes. A property-changed callback is
 * registered in onCreate and removed in onDestroy. It also watches ConnectionManager's
 * lost-connection event, showing a dialog that leads to the connect screen when the current screen
 * uses the network, and it disconnects from the camera when back is pressed on the recordings list
 * or live screen.
 */
package com.dortedex.bwc

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.dortedex.bwc.analytics.AnalyticsConnect
import com.dortedex.bwc.connection.ConnectionManager
import com.dortedex.bwc.databinding.BwaActivityBinding
import com.dortedex.bwc.extensions.allowLargeText
import com.dortedex.bwc.extensions.navigateTo
import com.dortedex.bwc.extensions.updateSystemUI
import com.dortedex.bwc.users.MultiUserManager
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

class BWAActivity : AppCompatActivity() {

    private lateinit var viewModel: BWAViewModel
    /**
     * Reacts to only two bindable property ids; changes to any other property are ignored.
     */
    private val viewModelChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The cast assumes the callback is only registered on a BWAViewModel, as onCreate
            // does; any other sender would throw.
            val bwaViewModel = sender as BWAViewModel

            if (propertyId == BR.hideAssistantView) {
                // The assistant item is only removed, never re-added, so once hidden it stays gone
                // from this activity's menu.
                if (bwaViewModel.hideAssistantView) {
                    val menu = findViewById<BottomNavigationView>(R.id.navigation_bar).menu
                    menu.removeItem(R.id.toAssistant)
                }
            } else if (propertyId == BR.portraitModeOnly) {
                // True locks the screen to portrait; false lets the sensor choose any of the four
                // orientations.
                requestedOrientation = if (bwaViewModel.isPortraitModeOnly()) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window's contents out of screenshots, screen recordings and the
        // recent-apps thumbnail.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Runs in the activity's lifecycle scope, so the work is cancelled if the activity is
        // destroyed; notifications are scheduled only when the current user's credentials have not
        // expired.
        lifecycleScope.launch {
            MultiUserManager.loadClientCertificatesInfoFromKeystore()
            if (!MultiUserManager.currentUserCredentialsExpired()) {
                MultiUserManager.scheduleCredentialsNotifications(false)
            }
        }

        val viewModel = ViewModelProvider(this).get(BWAViewModel::class.java)
        // Each destination the view model posts is handed straight to the nav host's controller.
        viewModel.bwaNavigation.observe(this) { destination ->
            findNavController(R.id.nav_host_fragment).navigate(destination)
        }
        // The field must be set before setContentView below, because inflation calls onCreateView,
        // which reads viewModel.
        this.viewModel = viewModel

        // With at least one stored user, the view model is told that a first use has already
        // happened.
        if (MultiUserManager.numberOfUsers() > 0) {
            viewModel.firstAppUseOccurred()
        }

        setUpWifiLostCallbacks()

        val binding = DataBindingUtil.setContentView<BwaActivityBinding>(this, R.layout.bwa_activity)
        with(binding) {
            setLifecycleOwner(this@BWAActivity)
            setViewModel(viewModel)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The toolbar's action button opens the help screen whatever the current destination is.
        findViewById<TextView>(R.id.tool_bar_action_button).setOnClickListener {
            findNavController(R.id.nav_host_fragment).navigateTo(R.id.helpFragment)
        }

        viewModel.addOnPropertyChangedCallback(viewModelChangedCallback)

        // The tapped item id goes through getAuthorizedDestination before navigating, so the
        // destination used may differ from the item id; the listener returns whatever navigateTo
        // returns.
        findViewById<BottomNavigationView>(R.id.navigation_bar).setOnNavigationItemSelectedListener {
            navigateTo(viewModel.getAuthorizedDestination(it.itemId))
        }

        (findViewById<BottomNavigationView>(R.id.navigation_bar)).apply {
            // A null tint list keeps each icon's own colors instead of tinting them by selection
            // state.
            itemIconTintList = null
        }
    }

    /**
     * Called for each view inflated through this activity; whenever a view is created, an observer
     * of snackBarMessage is added that shows each message with that view as the snackbar's parent,
     * anchored above the bottom navigation bar.
     */
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = super.onCreateView(parent, name, context, attrs)

        view?.let {
            viewModel.snackBarMessage.observe(this) { info ->
                val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation_bar)
                // The message resource is formatted with the single argument from the event, and
                // allowLargeText is applied before showing.
                Snackbar.make(it, getString(info.messageResId, info.argument), info.duration)
                    .setAnchorView(bottomNavigationView).allowLargeText().show()
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        updateSystemUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model can outlive this activity across re-creation, so the callback added in
        // onCreate is removed here to stop it holding the destroyed activity.
        viewModel.removeOnPropertyChangedCallback(viewModelChangedCallback)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view model is told about the change before the system UI is reapplied.
        viewModel.handleStateChange()
        updateSystemUI()
    }

    private fun setUpWifiLostCallbacks() {
        ConnectionManager.lostConnectionEvent.observe(this,
            Observer {
                val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
                // With no current destination, -1 is passed on, and the view model decides whether
                // that id uses the network.
                val currentFragmentId = navController.currentDestination?.id ?: -1
                // A disconnect is logged for every lost-connection event, even when no dialog
                // follows.
                AnalyticsConnect.logDisconnected()
                if (viewModel.fragmentUsesNetworkConnection(currentFragmentId)) {
                    val title = application.applicationContext.getString(R.string.wifi_connection_lost_title)
                    // The OK button looks up the controller again at click time and navigates to
                    // the connect screen.
                    val okAction = DialogInterface.OnClickListener { _, _ ->
                        Navigation.findNavController(this, R.id.nav_host_fragment)
                            .navigateTo(R.id.toConnectFragment)
                    }
                    OkDialogSupportFragment.showDialog(title,
                        application.applicationContext.getString(R.string.wifi_connection_lost_message),
                        OkDialogSupportFragment::class.java.simpleName,
                        supportFragmentManager,
                        false,
                        okAction)
                }
            })
    }

    override fun onBackPressed() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Only these two destinations trigger a disconnect; a null current destination is not in
        // the list, so nothing is disconnected.
        if (listOf(
                R.id.recordingsListFragment,
                R.id.liveFragment
            ).contains(navController.currentDestination?.id)) {
            AnalyticsConnect.logDisconnected()
            ConnectionManager.disconnectFromCamera()
        }
        // Normal back handling runs after any disconnect.
        super.onBackPressed()
    }
}
