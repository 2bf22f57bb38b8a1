/*
 * Runs one shared scanner session that reports either trigger presses or decoded barcodes, as
 * strings, to a single callback. startMode closes any earlier session, bumps the generation
 * counter and asks AidcManager for an instance asynchronously. When it arrives, the code opens a
 * reader, picks the trigger mode, registers one listener, claims the reader and reports "ready".
 * Every callback checks the generation it captured, so events from a replaced session are dropped.
 * All state is touched only through onMain, and any failure reports "error: <ExceptionClass>" and
 * tears the session down.
 */
package com.peltavia.ct60trigger

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.TriggerStateChangeEvent

object CT60Trigger {
    private var manager: AidcManager? = null
    private var reader: BarcodeReader? = null
    private var triggerListener: BarcodeReader.TriggerListener? = null
    private var barcodeListener: BarcodeReader.BarcodeListener? = null
    /**
     * Identifies the caller that started the current session, and stop from any other owner is
     * ignored.
     */
    private var owner: String = ""
    // Bumped on every start/stop so callbacks from an older session are ignored.
    private var generation = 0
    private var callback: ((String) -> Unit)? = null
    private val main = Handler(Looper.getMainLooper())

    fun start(context: Context, requestOwner: String, onEvent: (String) -> Unit) {
        startMode(context = context, requestOwner = requestOwner, decode = false, onEvent = onEvent)
    }

    fun startBarcode(context: Context, requestOwner: String, onEvent: (String) -> Unit) {
        startMode(context = context, requestOwner = requestOwner, decode = true, onEvent = onEvent)
    }

    private fun startMode(
        context: Context,
        requestOwner: String,
        decode: Boolean,
        onEvent: (String) -> Unit
    ) {
        onMain {
            close()
            owner = requestOwner
            // Captured by every callback below: a first start gives 1, and a second start before
            // creation finishes makes 2, so the first onCreated sees 1 != 2.
            val current = ++generation
            callback = onEvent
            try {
                AidcManager.create(context.applicationContext, object : AidcManager.CreatedCallback {
                    override fun onCreated(created: AidcManager) {
                        onMain {
                            // A newer start or a stop ran after this create was requested, and
                            // this manager is never stored, so it must be closed here or it would
                            // stay open.
                            if (current != generation) {
                                created.close()
                                return@onMain
                            }
                            try {
                                manager = created
                                val barcodeReader = created.createBarcodeReader()
                                reader = barcodeReader
                                // Decode mode uses autoControl and listens only for barcode
                                // results, while the other mode uses clientControl and listens
                                // only for trigger events.
                                barcodeReader.setProperty("TRIG_CONTROL_MODE",
                                    if (decode) "autoControl"
                                    else "clientControl")
                                val listener = object : BarcodeReader.TriggerListener {
                                    override fun onTriggerEvent(event: TriggerStateChangeEvent) {
                                        // Only presses (state true) are forwarded, and releases
                                        // are ignored.
                                        if (event.state) {
                                            onMain {
                                                if (current == generation) callback?.invoke("pressed")
                                            }
                                        }
                                    }
                                }
                                if (decode) {
                                    val barcode = object : BarcodeReader.BarcodeListener {
                                        override fun onBarcodeEvent(event: BarcodeReadEvent) {
                                            // Read on the listener's own thread before hopping to
                                            // the main thread.
                                            val data = event.barcodeData
                                            onMain {
                                                if (current == generation) callback?.invoke("data:$data")
                                            }
                                        }
                                        // Failed reads send nothing to the callback.
                                        override fun onFailureEvent(event: BarcodeFailureEvent) = Unit
                                    }
                                    barcodeReader.addBarcodeListener(barcode)
                                    barcodeListener = barcode
                                } else {
                                    barcodeReader.addTriggerListener(listener)
                                    triggerListener = listener
                                }
                                barcodeReader.claim()
                                callback?.invoke("ready")
                            } catch (error: Exception) {
                                // Reported before close, because close clears the callback.
                                callback?.invoke("error: ${error.javaClass.simpleName}")
                                close()
                            }
                        }
                    }
                })
            } catch (error: Exception) {
                callback?.invoke("error: ${error.javaClass.simpleName}")
                close()
            }
        }
    }

    fun stop(requestOwner: String) {
        onMain {
            // Bumping the generation makes a still-pending onCreated close its manager instead of
            // installing it.
            if (owner != requestOwner) return@onMain
            generation += 1
            close()
        }
    }

    private fun close() {
        // Fields are snapshotted and cleared before teardown, so state is reset even if a release
        // call throws, and each step is caught separately so one failure doesn't skip the rest.
        val active = reader
        val listener = triggerListener
        val barcode = barcodeListener
        barcodeListener = null
        reader = null
        triggerListener = null
        callback = null
        if (active != null) {
            try {
                if (barcode != null) active.removeBarcodeListener(barcode)
                if (listener != null) active.removeTriggerListener(listener)
            } catch (_: Exception) {
            }
            try { active.release() } catch (_: Exception) {}
            try { active.close() } catch (_: Exception) {}
        }
        try { manager?.close() } catch (_: Exception) {}
        manager = null
    }

    private fun onMain(action: () -> Unit) {
        // Runs inline on the main thread, so the close() inside startMode finishes before the new
        // state is set, and from other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else main.post(action)
    }
}
