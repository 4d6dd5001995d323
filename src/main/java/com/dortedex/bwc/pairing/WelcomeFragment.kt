/*
 * Shows the pairing welcome screen, which lists each permission the app still lacks below a title.
 * The pair button either moves on, asks for the permissions again, or opens a dialog that leads to
 * the app's system settings page. The second button deletes the user and moves on. onCreate must
 * set the activity-scoped BWAViewModel before onCreateView, onResume or the callbacks run: the
 * field is lateinit, so if activity was null it stays unset and the first access throws. Each
 * resume rebuilds the permission views and permissionIds, and verifyPermissions reads
 * permissionIds to choose its branch.
 */
package com.dortedex.bwc.pairing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.customviews.PermissionView
import com.dortedex.bwc.databinding.WelcomeFragmentBinding
import com.dortedex.bwc.util.PermissionHelper
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WelcomeFragment : Fragment() {
    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 1
        private const val PERMISSIONS_GO_TO_SETTINGS = "GO_TO_SETTINGS"
    }

    private lateinit var bwaViewModel: BWAViewModel
    /**
     * Permission strings still missing. loadMissingPermissions refills this on each resume and
     * after a denied request, and verifyPermissions treats an empty list as all granted.
     */
    private val permissionIds = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            bwaViewModel = ViewModelProvider(it).get(BWAViewModel::class.java)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = WelcomeFragmentBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        bwaViewModel.newState(FragmentId.WELCOME)
        binding.viewModel = bwaViewModel

        binding.pairButton.setOnClickListener {
            verifyPermissions()
        }

        binding.newPairingButton.setOnClickListener {
            // The coroutine runs in lifecycleScope, so it is cancelled when the fragment's
            // lifecycle ends. deleteUser runs before nextFragment, so the destination is chosen
            // after the deletion.
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    bwaViewModel.deleteUser()
                    findNavController().navigate(bwaViewModel.nextFragment())
                }
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here picks up permissions the user granted elsewhere, such as on the settings
        // page that the dialog opens.
        loadMissingPermissions()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (PermissionHelper.wasPermissionsRequestGranted(activity, permissions, grantResults)) {
                navigateToNextView()
            } else {
                // After a denial the list is rebuilt, so it shows only the permissions that are
                // still missing.
                loadMissingPermissions()
            }
        }
    }

    private fun loadMissingPermissions() {
        val missingPermissions = bwaViewModel.checkMissingPermissions()
        permissionIds.clear()
        permissionIds.addAll(missingPermissions.map { it.permission })
        // Clearing the container first keeps repeated calls from stacking duplicate views.
        requireView().findViewById<RelativeLayout>(R.id.permissions_container).removeAllViews()
        // This builds a chain of views. With three missing permissions, the views get ids 1, 2 and
        // 3: view 1 sits below the title, view 2 below 1, and view 3 below 2.
        var id = R.id.permissions_required_title
        for (permission in missingPermissions.withIndex()) {
            // When context is null the view is skipped, but its permission is already in
            // permissionIds.
            context?.let {
                val permissionView = PermissionView(it).apply {
                    setIcon(permission.value.iconId)
                    setDescription(getString(permission.value.descriptionId))
                    this.id = permission.index + 1
                }
                val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )

                params.addRule(RelativeLayout.BELOW, id)
                requireView().findViewById<RelativeLayout>(R.id.permissions_container).addView(permissionView, params)
                id = permissionView.id
            }
        }
        bwaViewModel.newState(FragmentId.WELCOME)
    }

    private fun verifyPermissions() {
        // If permissions are granted, navigate to next view.
        if (permissionIds.isEmpty()) {
            navigateToNextView()
            // Otherwise, request permissions
        } else if (shouldShowRationale()) {
            PermissionHelper.requestPermission(
                    this,
                    permissionIds.toTypedArray(),
                    PERMISSIONS_REQUEST_CODE
            )
        }
        // Permission denied, go to settings
        else {
            TwoButtonsDialogSupportFragment.showDialog(
                    getString(R.string.location_permissions_dialog_title),
                    getString(R.string.permissions_go_to_settings_dialog_text),
                    getString(R.string.location_permissions_settings_button),
                    getString(android.R.string.cancel),
                    PERMISSIONS_GO_TO_SETTINGS,
                    parentFragmentManager,
                    { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The package URI aims the details screen at this app's own entry.
                        intent.data = Uri.fromParts("package", activity?.packageName, null)
                        startActivity(intent)
                    },
                    null
            )
        }
    }

    /**
     * Check if user has denied permission multiple times, in that case don't show any rationale
     * just ask user to go to settings.
     */
    private fun shouldShowRationale(): Boolean {
        // Starts true and turns false as soon as any permission reports no rationale. An empty
        // list would return true, but verifyPermissions only calls this when permissionIds is not
        // empty.
        var visibleRationale = true
        for (permission in permissionIds) {
            val presentRationale = PermissionHelper.shouldShowRequestPermissionRationale(activity, permission)

            if (!presentRationale) {
                visibleRationale = false
            }
        }

        return visibleRationale
    }

    private fun navigateToNextView() {
        // Shared by the granted-result path and the nothing-missing path of verifyPermissions.
        findNavController().navigate(bwaViewModel.nextFragment())
    }
}
