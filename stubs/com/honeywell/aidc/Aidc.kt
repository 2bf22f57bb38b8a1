// Stand-in for Honeywell's AIDC SDK, which ships with the device and no registry serves. It models one scanner with
// only the members CT60Trigger.kt calls, plus a device side (Scanner) for the example and tests.
package com.honeywell.aidc

import android.content.Context
import android.os.Handler
import android.os.Looper

class AidcManager private constructor() {
    fun interface CreatedCallback {
        fun onCreated(manager: AidcManager)
    }

    private var open = true

    fun createBarcodeReader(): BarcodeReader {
        check(Scanner.available) { "the scanner does not answer" }
        return BarcodeReader()
    }

    fun close() {
        if (open) Scanner.connections -= 1
        open = false
    }

    companion object {
        // The manager comes later on the main thread, as the device's service connection hands it over.
        @JvmStatic
        fun create(context: Context, callback: CreatedCallback) {
            Handler(Looper.getMainLooper()).post {
                Scanner.connections += 1
                callback.onCreated(AidcManager())
            }
        }
    }
}

class TriggerStateChangeEvent(val state: Boolean)

class BarcodeReadEvent(val barcodeData: String)

class BarcodeFailureEvent

class BarcodeReader internal constructor() {
    interface TriggerListener {
        fun onTriggerEvent(event: TriggerStateChangeEvent)
    }

    interface BarcodeListener {
        fun onBarcodeEvent(event: BarcodeReadEvent)
        fun onFailureEvent(event: BarcodeFailureEvent)
    }

    private val properties = HashMap<String, String>()
    private val triggerListeners = ArrayList<TriggerListener>()
    private val barcodeListeners = ArrayList<BarcodeListener>()

    fun setProperty(name: String, value: String) {
        properties[name] = value
    }

    fun addTriggerListener(listener: TriggerListener) = triggerListeners.add(listener)

    fun removeTriggerListener(listener: TriggerListener) = triggerListeners.remove(listener)

    fun addBarcodeListener(listener: BarcodeListener) = barcodeListeners.add(listener)

    fun removeBarcodeListener(listener: BarcodeListener) = barcodeListeners.remove(listener)

    fun claim() {
        check(Scanner.holder == null || Scanner.holder === this) { "scanner claimed by another reader" }
        Scanner.holder = this
    }

    fun release() {
        if (Scanner.holder === this) Scanner.holder = null
    }

    fun close() = release()

    internal fun trigger(pressed: Boolean) {
        if (properties["TRIG_CONTROL_MODE"] == "clientControl") {
            triggerListeners.toList().forEach { it.onTriggerEvent(TriggerStateChangeEvent(pressed)) }
        } else if (pressed) {
            val code = Scanner.code ?: return
            barcodeListeners.toList().forEach { it.onBarcodeEvent(BarcodeReadEvent(code)) }
        }
    }
}

/** The device side: the physical trigger and the code held in front of the scanner; events go to the holder. */
object Scanner {
    internal var holder: BarcodeReader? = null
    var code: String? = null
    /** While false, the scanner doesn't answer and no reader can be created. */
    var available = true
    /** The service connections that managers hold until they are closed. */
    var connections = 0
        internal set

    fun press() = holder?.trigger(true)

    fun release() = holder?.trigger(false)
}
