/*
 * Shows the paired camera users in a list and lets the person remove one after confirming.
 * onCreate takes the view model from the host activity, and onCreateView relies on it to report
 * the USERS_LIST state, so onCreate must run first. The adapter reads MultiUserManager's users on
 * its first use. Each row's remove button opens a two-button dialog. Confirming deletes that user
 * by ID through the view model and returns to the previous screen. onPause logs an analytics exit
 * event.
 */
package com.dortedex.bwc.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R
import com.dortedex.bwc.analytics.AnalyticsPair
import com.dortedex.bwc.security.CameraCredentials
import com.dortedex.bwc.util.GenericRecyclerAdapter
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsersFragment : Fragment() {

    /**
     * Assigned only in onCreate, and only when an activity is attached; reading it before then
     * throws.
     */
    private lateinit var bwaViewModel: BWAViewModel

    /**
     * Row binder: fills the name and wires the remove button to the row's own credentials, so each
     * button deletes its matching user.
     */
    private val onBind:(View, CameraCredentials, Int) -> Unit = { itemView: View, item: CameraCredentials, _: Int ->
        itemView.findViewById<TextView>(R.id.user_name).text = item.niceName
        itemView.findViewById<TextView>(R.id.remove_pairing_button).setOnClickListener {
            showRemovePairingDialog(item)
        }
    }
    /**
     * The lazy delegate copies the user list once per fragment instance and keeps that copy, even
     * when the view is recreated.
     */
    private val usersAdapter: GenericRecyclerAdapter<CameraCredentials> by lazy {
        GenericRecyclerAdapter(MultiUserManager.getAllUsers().toMutableList(), R.layout.users_list_item, onBind, null, null, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.users_fragment, container, false)
        val recycler: RecyclerView = view.findViewById(R.id.users_list)
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = usersAdapter

        // Uses the activity-scoped view model, so other screens sharing that activity can see
        // which screen is active.
        bwaViewModel.newState(FragmentId.USERS_LIST)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            bwaViewModel = ViewModelProvider(it).get(BWAViewModel::class.java)
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsPair.logUsersViewExit()
    }

    /**
     * The dialog has no title and no extra argument; the positive and negative callbacks follow
     * the fragment manager.
     */
    fun showRemovePairingDialog(credentials: CameraCredentials) {
        TwoButtonsDialogSupportFragment.showDialog(
            null,
            getString(R.string.remove_pairing_description),
            getString(R.string.remove_pairing),
            getString(android.R.string.cancel),
            null,
            parentFragmentManager,
            {
                _, _ ->
                lifecycleScope.launch {
                    // Deleting comes before navigating up, so the list screen is left only after
                    // the user is removed.
                    withContext(Dispatchers.Main) {
                        bwaViewModel.deleteUser(credentials.userID)
                        findNavController().navigateUp()
                    }
                }
            },
            {
                // Cancel only dismisses the dialog; no user data changes.
                dialog, _ ->
                dialog.dismiss()
            }
        )
    }
}
