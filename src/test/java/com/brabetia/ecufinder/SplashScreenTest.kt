/*
 * Checks that the launcher intent targets SplashScreen, and that the splash starts MainActivity
 * and finishes itself when three seconds of main-looper time have passed, not before.
 */
package com.brabetia.ecufinder

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun launcherSplashOpensMainActivityAfterThreeSeconds() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashScreen::class.java.name, launch.component!!.className)

        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().get()
        // At 2.9 s nothing may have started yet. Peek leaves the queue as it is for the later
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // These 100 ms reach the 3 s mark, so the delayed start must have run and the splash must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
