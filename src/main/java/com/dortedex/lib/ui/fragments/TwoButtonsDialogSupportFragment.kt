/*
 * Shows an alert dialog with a positive button and, when a negative text is given, a negative
 * button. showDialog puts the title, message and both button texts in the arguments bundle, keeps
 * the two click listeners in fields and shows the fragment under the tag. onCreateDialog reads the
 * bundle back and adds the negative button only when its text is non-null. Whether the dialog can
 * be cancelled is left at the fragment default.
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
 * A dialog with a title, a message, a positive button and an optional negative button.
 */
class TwoButtonsDialogSupportFragment : DialogFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null
    /**
     * Both listeners live only in fields, not in the bundle, so only showDialog sets them.
     */
    private var negativeListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A button without a listener only closes the dialog; without a text it is not shown.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE), positiveListener)
            .apply {
                args.getString(NEGATIVE)?.let { setNegativeButton(it, negativeListener) }
            }
            .create()
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"

        /**
         * Nothing is shown without a fragment manager.
         */
        @JvmStatic
        fun showDialog(title: String?, message: String?,
                       positiveButtonText: String?, negativeButtonText: String?,
                       tag: String?, fragmentManager: FragmentManager?,
                       positiveListener: DialogInterface.OnClickListener?,
                       negativeListener: DialogInterface.OnClickListener?) {
            fragmentManager ?: return
            TwoButtonsDialogSupportFragment().apply {
                // The keys are the private constants that onCreateDialog reads back; a null text
                // is stored as null and read back as null.
                arguments = bundleOf(TITLE to title, MESSAGE to message,
                                     POSITIVE to positiveButtonText, NEGATIVE to negativeButtonText)
                this.positiveListener = positiveListener
                this.negativeListener = negativeListener
            }.show(fragmentManager, tag)
        }
    }
}
