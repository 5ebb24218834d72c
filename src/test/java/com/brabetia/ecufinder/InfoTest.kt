/*
 * Opens Info under Robolectric, clicks its rating button and expects exactly one log entry tagged
 * "Error: " whose message names PLAY_STORE_NOT_FOUND.
 */
package com.brabetia.ecufinder

import android.widget.Button
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InfoTest {
    @Test
    fun reviewButtonAsksTheLibraryAndLogsItsFailure() {
        val info = Robolectric.buildActivity(Info::class.java).setup().get()
        info.findViewById<Button>(R.id.dugmeOcjena).performClick()
        // The failure is logged later, so the looper is idled until an entry exists. Only then can
        // single() also prove there is no second one.
        waitFor { ShadowLog.getLogsForTag("Error: ").isNotEmpty() }

        assertTrue(ShadowLog.getLogsForTag("Error: ").single().msg.contains("PLAY_STORE_NOT_FOUND"))
    }
}
