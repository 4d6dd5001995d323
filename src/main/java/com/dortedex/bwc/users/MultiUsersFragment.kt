/*
 * Shows the paired camera users in a list where tapping a row selects that user and a left swipe
 * on a removable row asks whether to remove its pairing. Rows are drawn by onBind from
 * MultiUserManager's users. Each change is made in MultiUserManager first, and then the adapter is
 * redrawn so the indicators match. Confirming a removal deletes the user through the shared
 * BWAViewModel and reloads the adapter data, and if no users remain the screen goes to welcome.
 * bwaViewModel is assigned in onCreate and must be set before onCreateView, which uses it for the
 * new-pairing button and to report the USERS_LIST state.
 */
package com.dortedex.bwc.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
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

class MultiUsersFragment : Fragment() {

    /**
     * Taken from the host activity's ViewModelProvider, so this screen shares the same model
     * instance as the activity's other screens.
     */
    private lateinit var bwaViewModel: BWAViewModel

    /**
     * Handles swipe to erase.
     *
     * Only removable users can be swiped.
     */
    private val touchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: ViewHolder,
                target: ViewHolder
            ): Boolean = true // Not used

            // The swiped position is looked up in MultiUserManager, not in the adapter's list. If
            // no user is found, nothing happens.
            override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
                MultiUserManager.getUser(viewHolder.adapterPosition)?.let {
                    showRemovePairingDialog(it)
                }
            }

            // Dragging is never enabled because the drag flags are 0. Swiping is set to LEFT only
            // when a user exists at this position and isUserRemovable returns true. For example, a
            // null user gives 0, and the row cannot be swiped.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
                val swipeFlags =
                    if (MultiUserManager.getUser(viewHolder.adapterPosition)?.userID?.let {
                            MultiUserManager.isUserRemovable(it)
                        } == true) {
                        ItemTouchHelper.LEFT
                    } else {
                        0
                    }
                return makeMovementFlags(0, swipeFlags)
            }
        })
    }

    /**
     * Built lazily on first use in onCreateView from a new mutable list of getAllUsers(). Later
     * changes in MultiUserManager reach the list only through changeData.
     */
    internal val usersAdapter: GenericRecyclerAdapter<CameraCredentials> by lazy {
        GenericRecyclerAdapter(
            MultiUserManager.getAllUsers().toMutableList(), R.layout.multi_user_list_item,
            onBind, null, null, null
        )
    }

    /**
     * The index argument is not used. The selected indicator is hidden with INVISIBLE, so it keeps
     * its layout space. The unfinished-pairing label shows only while isPairingCompleted() is
     * false.
     */
    private val onBind =
        { view: View, credentials: CameraCredentials, index: Int ->
            with(view) {
                findViewById<TextView>(R.id.multi_user_name).text = credentials.niceName
                findViewById<ImageView>(R.id.multi_user_selected_indicator).visibility =
                    if (MultiUserManager.isUserSelected(credentials.userID)) View.VISIBLE else View.INVISIBLE
                findViewById<TextView>(R.id.unfinished_pairing).visibility =
                    if (credentials.isPairingCompleted()) View.INVISIBLE else View.VISIBLE
                // Every row is redrawn so that the previously selected row loses its indicator.
                setOnClickListener {
                    MultiUserManager.setSelectedUser(credentials.userID)
                    usersAdapter.notifyDataSetChanged()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            bwaViewModel = ViewModelProvider(it).get(BWAViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.multi_user_fragment, container, false).apply {
            findViewById<RecyclerView>(R.id.multi_users_list).apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = usersAdapter
                touchHelper.attachToRecyclerView(this)
            }
            findViewById<ImageButton>(R.id.new_pairing_button).setOnClickListener {
                bwaViewModel.navigateToBarcodeScanner()
            }
            // Reported each time the view is created.
            bwaViewModel.newState(FragmentId.USERS_LIST)
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsPair.logUsersViewExit()
    }

    /**
     * The first callback deletes the user and updates the list, and the second redraws the list
     * and closes the dialog.
     */
    internal fun showRemovePairingDialog(credentials: CameraCredentials) {
        TwoButtonsDialogSupportFragment.showDialog(
            credentials.niceName,
            getString(R.string.remove_pairing_description),
            getString(R.string.remove_pairing),
            getString(android.R.string.cancel),
            null,
            parentFragmentManager,
            { _, _ ->
                lifecycleScope.launch {
                    // deleteUser runs before getAllUsers is read, so the reloaded list no longer
                    // contains the removed user.
                    withContext(Dispatchers.Main) {
                        bwaViewModel.deleteUser(credentials.userID)
                        usersAdapter.changeData(MultiUserManager.getAllUsers())
                        // With two users, deleting one leaves 1, which is greater than 0, so the
                        // list is redrawn. Deleting the last user leaves 0, and the app navigates
                        // to the welcome screen instead.
                        if (MultiUserManager.numberOfUsers() > 0) {
                            usersAdapter.notifyDataSetChanged()
                        } else {
                            bwaViewModel.navigateToWelcomeScreen()
                        }
                    }
                }
            },
            { dialog, _ ->
                usersAdapter.notifyDataSetChanged()
                // Redrawing the list brings back the row that the swipe moved away.
                dialog.dismiss()
            }
        )
    }
}
