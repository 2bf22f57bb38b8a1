// Stand-in for the uni-app runtime that loads the plug-in, which no registry serves: only what Index.kt calls.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
    // Null until the host sets it at start-up.
    var appContext: Context? = null
}

/** A page's JS callback; the host implements it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}
