package com.dortedex.bwc.reportaproblem

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.R
import com.dortedex.bwc.userguide.destination
import com.dortedex.bwc.userguide.idle
import com.dortedex.bwc.userguide.openHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(BwcTestRunner::class)
class ReportAProblemTest {
    @Test
    fun okSharesTheLogFileAndDontShowAgainSkipsTheDialog() {
        val activity = openHelp()
        activity.findViewById<View>(R.id.report_a_problem).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.checkBox)!!.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val log = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.dortedex.bwc.logprovider", log.authority)
        val text = activity.contentResolver.openInputStream(log)!!.reader().readText()
        assertEquals(File(activity.filesDir, "logs/app_log.txt").readText(), text)
        assertTrue(text.isNotEmpty())

        assertEquals(R.id.helpFragment, activity.destination())
        activity.findViewById<View>(R.id.report_a_problem).performClick()
        idle()
        assertEquals(R.id.helpFragment, activity.destination())
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }
}
