// The start: plays the uni-app host's part under Robolectric and runs the plug-in's jobs through Index.kt, as a
// page's JS would. Run it with: mvn -q test -Dtest=HostExample
import android.os.Looper
import com.honeywell.aidc.Scanner
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.ct60Trigger.startBarcodeCaptureByJs
import uts.sdk.modules.ct60Trigger.startTriggerCaptureByJs
import uts.sdk.modules.ct60Trigger.stopTriggerCaptureByJs

@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Drains the main looper after each action, so work it posted runs before the next step
     * prints. This includes the manager that AidcManager.create delivers later.
     */
    private fun step(name: String, action: () -> Unit) {
        println("> $name")
        action()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        // Must be set before any start, or the start reports "error: Android context unavailable".
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
        val page = object : UTSCallback() {
            override fun invoke(vararg args: Any?) = println("  page hears: ${args.joinToString()}")
        }
        step("startTriggerCaptureByJs(page, \"first\")") { startTriggerCaptureByJs(page, "first") }
        // The press and release print "pressed" once; release is not reported.
        step("trigger pressed and released") { Scanner.press(); Scanner.release() }
        // The id differs from "first", so this start takes over the scanner and switches it to
        // reporting codes.
        step("startBarcodeCaptureByJs(page, \"second\")") { startBarcodeCaptureByJs(page, "second") }
        // Each code is reported on the press alone, as "data:" followed by the code.
        for (code in listOf("4006381333931", "HELLO-42")) {
            step("$code held up, trigger pressed and released") {
                Scanner.code = code
                Scanner.press()
                Scanner.release()
            }
        }
        // This id no longer owns the session, so scanning is expected to continue.
        step("stopTriggerCaptureByJs(\"first\")") { stopTriggerCaptureByJs("first") }
        step("stopTriggerCaptureByJs(\"second\")") { stopTriggerCaptureByJs("second") }
        // Only after the owner's stop is the scanner free; with no holder, Scanner.press does
        // nothing and the page hears nothing.
        step("trigger pressed") { Scanner.press() }
    }
}
