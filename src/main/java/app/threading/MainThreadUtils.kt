/*
 * Builds an asynchronous Handler on the main looper through reflection once the object is
 * initialized and wraps it in HandlerHolder. Any failure leaves handler null.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainThreadUtils {

    private val handler = kotlin.runCatching {
        HandlerHolder(
            asyncReflect(Looper.getMainLooper())
        )
    }.getOrNull()

    // Creates an asynchronous Handler through Handler.createAsync, looked up reflectively.
    fun asyncReflect(looper: Looper): Handler{
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            .invoke(null, looper) as Handler
    }

    @Volatile private var choreographer: Choreographer? = null

}
