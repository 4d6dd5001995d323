/*
 * Shows a share-log dialog built from an AlertDialog with a custom layout and an OK button. The
 * button's click handler is attached only once the dialog is shown, so pressing OK does not close
 * the dialog on its own. On click, a ticked checkbox records that the dialog should not appear
 * again. The activity is then asked to prepare a share chooser, which is started on success, and
 * the dialog is dismissed in either case.
 */
package com.dortedex.bwc.reportaproblem

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dortedex.bwc.R
import com.dortedex.bwc.extensions.doNotShowShareLogFileDialogAgain
import com.dortedex.bwc.extensions.showChooserForSharingLogFile

class ReportAProblemDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity

        if (activity != null) {
            val dialogView = View.inflate(context, R.layout.report_a_problem_dialog, null)

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.share_log_dialog_title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.app_ok, null)
            val dialog = builder.create()
            // The positive button exists only after the dialog is shown, so its listener is set
            // here; setting it directly on the button keeps the dialog open until the share
            // callback calls dismiss.
            dialog.setOnShowListener {
                val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button?.setOnClickListener {
                    // If the layout has no view with this id, the opt-out step is skipped and
                    // sharing still goes ahead.
                    val checkBox: CheckBox? = dialog.findViewById(R.id.checkBox)
                    if (checkBox != null) {
                        if (checkBox.isChecked) {
                            this@ReportAProblemDialog.activity?.doNotShowShareLogFileDialogAgain()
                        }
                    }
                    // The activity is read again at click time, since the fragment may no longer
                    // be attached by then.
                    this@ReportAProblemDialog.activity?.showChooserForSharingLogFile { success: Boolean, intent: Intent? ->
                        if (success) {
                            this@ReportAProblemDialog.activity?.startActivity(intent)
                        }

                        dismiss()
                    }
                }
            }
            return dialog
        } else {
            // Without a host activity the builder has no context, so the dialog cannot be created.
            throw IllegalStateException("Activity cannot be null")
        }
    }
}
