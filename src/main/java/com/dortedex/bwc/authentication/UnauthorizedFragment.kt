package com.dortedex.bwc.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.FragmentId
import com.dortedex.bwc.R

/**
 * Shown in place of the recordings list when the session's access level does not allow
 * recordings. The tab bar stays, so Live and Assistant can still be reached.
 */
class UnauthorizedFragment : Fragment() {

    private lateinit var bwaViewModel: BWAViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            bwaViewModel = ViewModelProvider(it)[BWAViewModel::class.java]
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        bwaViewModel.newState(FragmentId.UNAUTHORIZED)
        return inflater.inflate(R.layout.unauthorized_fragment, container, false)
    }
}
