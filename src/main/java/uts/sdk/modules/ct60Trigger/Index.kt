/*
 * Exposes start and stop entry points to the script side, which get the application context from
 * UTSAndroid and delegate to CT60Trigger, passing the owner string through unchanged. The ByJs
 * variants adapt a UTSCallback into the plain status function.
 */
package uts.sdk.modules.ct60Trigger

import android.content.Context
import com.peltavia.ct60trigger.CT60Trigger
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

fun startTriggerCapture(callback: (status: String) -> Unit, owner: String) {
	val applicationContext: Context? = UTSAndroid.appContext
	// Without a context no session starts, and the error goes straight to the caller.
	if (applicationContext == null) {
		callback("error: Android context unavailable")
		return
	}
	CT60Trigger.start(applicationContext, owner, callback)
}

fun stopTriggerCapture(owner: String) {
	CT60Trigger.stop(owner)
}

fun startBarcodeCapture(callback: (status: String) -> Unit, owner: String) {
	val applicationContext: Context? = UTSAndroid.appContext
	if (applicationContext == null) {
		callback("error: Android context unavailable")
		return
	}
	CT60Trigger.startBarcode(applicationContext, owner, callback)
}

fun startTriggerCaptureByJs(callback: UTSCallback, owner: String) {
	// The wrapper is stored on fnJS, so later calls with the same callback object reuse it.
	if (callback.fnJS == null) {
		callback.fnJS = { status: String -> callback.invoke(status) }
	}
	startTriggerCapture(callback.fnJS as (status: String) -> Unit, owner)
}

fun stopTriggerCaptureByJs(owner: String) {
	stopTriggerCapture(owner)
}

fun startBarcodeCaptureByJs(callback: UTSCallback, owner: String) {
	if (callback.fnJS == null) {
		callback.fnJS = { status: String -> callback.invoke(status) }
	}
	startBarcodeCapture(callback.fnJS as (status: String) -> Unit, owner)
}
