/*
 * Follows the package's launcher intent to the splash activity and gives the main looper three
 * seconds so the splash can start its successor. It then builds that started activity and prints
 * its class name and the content view tree. Both launches go through the same intent-to-activity
 * helper.
 */
package com.brabetia.ecufinder

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Starts the app as its host would and prints the screen it shows; it asserts nothing. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val splash = build(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // Three seconds is the delay after which the splash starts MainActivity. Without idling,
        // nextStartedActivity would be null and build() would fail on it.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val shown = build(shadowOf(splash).nextStartedActivity)
        println("Shown: ${shown.localClassName}")
        print(shown.findViewById(android.R.id.content))
    }

    /**
     * Loads the target class by name from the intent's component, so any explicit intent to an
     * activity works. An intent without a component throws at the !!.
     */
    private fun build(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * Walks the tree depth first. Views without an id print nothing, but their children are still
     * visited. TextViews print text and hint; other views print their simple class name.
     */
    private fun print(view: View) {
        if (view.id != View.NO_ID) {
            println("${view.resources.getResourceEntryName(view.id)}: ${(view as? TextView)?.let { "\"${it.text}\" hint ${it.hint}" } ?: view.javaClass.simpleName}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
