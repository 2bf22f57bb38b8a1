/*
 * Exercises the plug-in's JS entry points against the Scanner stub under Robolectric. Each test
 * starts a session under an owner id, drives the device through Scanner, and compares the full
 * sequence the recording Page heard. The stub hands over the AidcManager on the main looper, so
 * every start needs idle() before scanning. tearDown stops both ids to leave the scanner unclaimed
 * for the next test.
 */
package uts.sdk.modules.ct60Trigger

import android.os.Looper
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.Scanner
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    /**
     * Keeps every argument in arrival order, so assertions check the whole message sequence,
     * duplicates included.
     */
    class Page : UTSCallback() {
        val heard = ArrayList<Any?>()
        override fun invoke(vararg args: Any?) { heard.addAll(args) }
    }

    private val page = Page()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * In trigger mode, press and release both raise trigger events. In barcode mode, only the
     * press reports Scanner.code.
     */
    private fun scan(code: String) {
        Scanner.code = code
        Scanner.press()
        Scanner.release()
        idle()
    }

    /**
     * Uses its own manager, bypassing the plug-in. Without idle() the posted callback never runs,
     * and reader!! throws.
     */
    private fun otherReader(): BarcodeReader {
        var reader: BarcodeReader? = null
        AidcManager.create(RuntimeEnvironment.getApplication()) { reader = it.createBarcodeReader() }
        idle()
        return reader!!
    }

    @Before
    fun setUp() {
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        // These stops also run for ids that never started, so a stop with no matching session must
        // not fail.
        stopTriggerCaptureByJs("a")
        stopTriggerCaptureByJs("b")
    }

    @Test
    fun triggerCaptureReportsPressesOnlyAndScansNothing() {
        startTriggerCaptureByJs(page, "a")
        idle()
        // The code is ignored here: under clientControl the stub sends trigger events only, and
        // the release adds nothing heard.
        scan("123")
        assertEquals(listOf("ready", "pressed"), page.heard)
    }

    @Test
    fun barcodeCaptureReportsEachCode() {
        startBarcodeCaptureByJs(page, "a")
        idle()
        scan("123")
        scan("ABC")
        assertEquals(listOf("ready", "data:123", "data:ABC"), page.heard)
    }

    @Test
    fun onlyTheOwnersStopEndsTheSessionAndFreesTheScanner() {
        startTriggerCaptureByJs(page, "a")
        idle()
        // A stop from a non-owner leaves the session running, so "1" still yields "pressed". After
        // the owner's stop, "2" yields nothing. The claim below would throw if the plug-in still
        // held the scanner.
        stopTriggerCaptureByJs("b")
        scan("1")
        stopTriggerCaptureByJs("a")
        scan("2")
        assertEquals(listOf("ready", "pressed"), page.heard)
        otherReader().run { claim(); release() }
    }

    @Test
    fun aStartFromAnotherOwnerTakesOver() {
        val second = Page()
        startTriggerCaptureByJs(page, "a")
        idle()
        startBarcodeCaptureByJs(second, "b")
        idle()
        scan("1")
        // The first page is not told its session was replaced; it keeps only its "ready".
        assertEquals(listOf("ready"), page.heard)
        assertEquals(listOf("ready", "data:1"), second.heard)
    }

    @Test
    fun errorsLeaveThePluginIdle() {
        // Three failures follow: no context, then a claim refused because another reader holds the
        // scanner, then createBarcodeReader failing its availability check.
        UTSAndroid.appContext = null
        startTriggerCaptureByJs(page, "a")
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
        val other = otherReader().apply { claim() }
        startTriggerCaptureByJs(page, "a")
        idle()
        other.release()
        val connections = Scanner.connections
        Scanner.available = false
        startTriggerCaptureByJs(page, "a")
        idle()
        Scanner.available = true
        // An unchanged count shows the failed start closed the manager it opened.
        assertEquals(connections, Scanner.connections)
        startTriggerCaptureByJs(page, "a")
        idle()
        assertEquals(listOf("error: Android context unavailable", "error: IllegalStateException",
            "error: IllegalStateException", "ready"), page.heard)
    }

    @Test
    fun aStopDuringCreationSendsNoReady() {
        // The stop lands before the manager arrives. The late creation must send no "ready", so
        // the only one heard comes from the second start.
        startTriggerCaptureByJs(page, "a")
        stopTriggerCaptureByJs("a")
        idle()
        startTriggerCaptureByJs(page, "a")
        idle()
        assertEquals(listOf("ready"), page.heard)
    }

    @Test
    fun aCallbackKeepsItsFirstWrapper() {
        startTriggerCaptureByJs(page, "a")
        // The second start on the same callback must reuse this fnJS value instead of replacing
        // it.
        val wrapper = page.fnJS
        startBarcodeCaptureByJs(page, "a")
        assertSame(wrapper, page.fnJS)
    }
}
