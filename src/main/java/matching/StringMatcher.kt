/*
 * Tells whether a name equals a string resource's text; a null name never matches.
 */
package matching

import android.content.Context

object StringMatcher {

    fun matches(ctx: Context, resId: Int, name: String?): Boolean = ctx.getString(resId) == name
}
