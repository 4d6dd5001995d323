/*
 * Shows an alert dialog with a title, a message and an OK button through a fragment manager. The
 * showDialog overloads build the fragment, put the title and message in its arguments bundle, set
 * whether it can be cancelled and its click listener, then show it under the tag. onCreateDialog
 * later reads the bundle back to build the dialog.
 */
package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog with a title, a message and a single OK button.
 */
class OkDialogSupportFragment : DialogFragment() {

    /**
     * Kept only in this field, not in the arguments bundle, so only showDialog sets it.
     */
    private var okListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Without a listener, OK only closes the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(android.R.string.ok, okListener)
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        @JvmStatic
        fun showDialog(title: String?, message: String?, tag: String?,
                       fragmentManager: FragmentManager?,
                       okListener: DialogInterface.OnClickListener? = null) {
            // This shorter overload always makes the dialog cancelable.
            showDialog(title, message, tag, fragmentManager, true, okListener)
        }

        /**
         * Nothing is shown without a fragment manager.
         */
        @JvmStatic
        fun showDialog(title: String?, message: String?, tag: String?,
                       fragmentManager: FragmentManager?, cancelable: Boolean,
                       okListener: DialogInterface.OnClickListener?) {
            fragmentManager ?: return
            OkDialogSupportFragment().apply {
                arguments = bundleOf(TITLE to title, MESSAGE to message)
                // When false, back and outside touches do not dismiss the dialog, leaving OK as
                // the way out.
                isCancelable = cancelable
                this.okListener = okListener
            }.show(fragmentManager, tag)
        }
    }
}
