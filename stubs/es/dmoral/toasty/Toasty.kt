// Stand-in for the Toasty library (es.dmoral.toasty), which no reachable registry serves: each call
// returns a plain Toast that shows the text, without Toasty's colours and icons.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT

    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun error(context: Context, message: Int, duration: Int, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun success(context: Context, message: CharSequence, duration: Int): Toast = Toast.makeText(context, message, duration)
}
