/*
 * Runs the launcher activity under Robolectric from a plain main method and prints the visible,
 * named or labelled views of its first screen. main hands the nested Launch test to JUnit so that
 * BwcTestRunner prepares the sandbox first. launch builds and idles the activity, then
 * printVisible walks the view tree depth first.
 */
package com.dortedex.bwc

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/** Starts the app in Robolectric (application from the manifest, launcher activity) and prints its first screen. */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore honours Launch's @RunWith, so the activity is built inside the sandbox that
        // BwcTestRunner sets up.
        val result = JUnitCore.runClasses(Launch::class.java)
        result.failures.forEach { println(it.trace) }
        // Exits with 0 on success or 1 after the failures were printed, so a calling script can
        // tell the outcome.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(BwcTestRunner::class)
    class Launch {
        @Test
        fun launch() {
            val activity = Robolectric.buildActivity(BWAActivity::class.java).setup().get()
            // Runs the posted main-looper work so the first screen's fragments and layout exist
            // before printing.
            shadowOf(Looper.getMainLooper()).idle()
            println("Started ${activity.application.javaClass.name}, showing ${activity.javaClass.simpleName}:")
            printVisible(activity.window.decorView, 0)
        }

        private fun printVisible(view: View, depth: Int) {
            // A view that is not VISIBLE is skipped together with all its children, because the
            // recursion below is never reached.
            if (view.visibility != View.VISIBLE) return
            // getResourceEntryName throws for an id that has no resource entry; runCatching turns
            // that into null, so the view counts as unnamed.
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
            // Views with neither a name nor text are not printed, but their children are still
            // visited one level deeper.
            if (id != null || text != null)
                println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { ": \"$it\"" } ?: ""))
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { printVisible(group.getChildAt(it), depth + 1) } }
        }
    }
}
