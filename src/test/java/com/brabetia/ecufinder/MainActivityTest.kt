/*
 * Drives MainActivity through its two number fields and search button under Robolectric, then
 * polls the main looper with waitFor until the lookup has written results or field errors. Per the
 * tests, lookups read the stubbed database tree, and a shown interstitial leaves one log entry
 * tagged InterstitialAd. Each test checks result texts and colours, field errors, spinner
 * visibility, toasts or menu actions.
 */
package com.brabetia.ecufinder

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Idles the main looper until [done] holds, for two seconds at the most. */
fun waitFor(done: () -> Boolean) {
    // Gives 200 rounds of 10 ms, about two seconds. If done never holds, the function just returns
    // and the caller's asserts fail.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built in a field initializer, so each test gets its own fresh activity, because JUnit
     * creates a new instance per test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val spinner = activity.findViewById<View>(R.id.progressBar)

    private fun search(first: String, second: String, done: () -> Boolean) {
        activity.edc1input.setText(first)
        activity.edc2input.setText(second)
        // Errors are cleared before the click, so a done condition testing error != null only sees
        // errors set by this search.
        activity.edc1input.error = null
        activity.edc2input.error = null
        activity.pretrazidugme.performClick()
        waitFor(done)
    }

    /**
     * Only for searches expected to fill both results. If a field ends in an error instead, it
     * waits the full two seconds.
     */
    private fun searchBoth(first: String, second: String) =
        search(first, second) { activity.rezultat1.text.isNotEmpty() && activity.rezultat2.text.isNotEmpty() }

    @Test
    fun equalMarksTurnBlueAndTheLoadedAdIsShown() {
        searchBoth("1000000001", "1000000002")

        assertEquals("EDC-A1", activity.rezultat1.text.toString())
        assertEquals("EDC-A1", activity.rezultat2.text.toString())
        assertEquals(activity.getColor(R.color.blue_100), activity.rezultat1.currentTextColor)
        assertEquals(activity.getColor(R.color.blue_100), activity.rezultat2.currentTextColor)
        assertEquals(View.INVISIBLE, spinner.visibility)
        // One entry from the stubbed show() means the ad was loaded and shown once for this
        // search.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun differentMarksTurnGray() {
        searchBoth("1000000001", "1000000003")

        assertEquals("EDC-C3", activity.rezultat2.text.toString())
        assertEquals(Color.GRAY, activity.rezultat1.currentTextColor)
        assertEquals(Color.GRAY, activity.rezultat2.currentTextColor)
    }

    @Test
    fun unknownAndEmptyNumbersAreFlaggedAndCleared() {
        // Unknown numbers, then keys that Firebase refuses, are flagged alike.
        for ((first, second) in listOf("998" to "999", "1000.0001" to "1000#0002")) {
            // Both errors were cleared by search(), so errors left by the previous pair cannot end
            // the wait early.
            search(first, second) { activity.edc1input.error != null && activity.edc2input.error != null }
            assertEquals(activity.getString(R.string.edcerror2), activity.edc1input.error.toString())
            assertEquals(activity.getString(R.string.edcerror2), activity.edc2input.error.toString())
            assertEquals(View.INVISIBLE, spinner.visibility)
        }

        // A successful search fills both results first, so the next step can show that an empty
        // first field clears them.
        searchBoth("1000000001", "1000000002")
        // The empty first field gets edcinputerror1 rather than edcerror2. The wait ends once both
        // result texts are empty again.
        search("", "999") { activity.rezultat1.text.isEmpty() && activity.rezultat2.text.isEmpty() }
        assertEquals(activity.getString(R.string.edcinputerror1), activity.edc1input.error.toString())
        assertEquals("", activity.rezultat1.text.toString())
        assertEquals("", activity.rezultat2.text.toString())
    }

    @Test
    fun noNetworkShowsToastAndStillLooksUp() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection is seen. The toast must appear, yet the lookup
        // still fills both results.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        searchBoth("1000000001", "1000000003")

        assertEquals(activity.getString(R.string.internetConnect), ShadowToast.getTextOfLatestToast())
        assertEquals("EDC-A1", activity.rezultat1.text.toString())
    }

    @Test
    fun menuShowsNoticeAndOpensInfo() {
        val menu = activity.findViewById<Toolbar>(R.id.my_toolbar).menu
        // action_fullverzija only shows the uskoro toast and starts nothing.
        menu.performIdentifierAction(R.id.action_fullverzija, 0)
        assertEquals(activity.getString(R.string.uskoro), ShadowToast.getTextOfLatestToast())

        menu.performIdentifierAction(R.id.action_info, 0)
        // Only the component of the started intent is checked, not its extras.
        assertEquals(Info::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
