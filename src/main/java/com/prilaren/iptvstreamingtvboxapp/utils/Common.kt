package com.prilaren.iptvstreamingtvboxapp.utils

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import kotlin.math.roundToInt

object Common {
    /** The app's database, set by BaseActivity before any screen reads it. */
    var liveStreamDBHandler: LiveStreamDBHandler? = null

    /**
     * Only the first configured locale counts. Any later locales in the list are ignored.
     */
    fun isSelectedLocaleRTL(context: Context): Boolean =
        TextUtils.getLayoutDirectionFromLocale(context.resources.configuration.locales[0]) ==
            View.LAYOUT_DIRECTION_RTL

    /** The saved login's type: AppConst.TYPE_API (Xtream Codes), TYPE_ONESTREAM or TYPE_M3U. */
    fun getCurrentAPPType(context: Context): String =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_LOGIN_TYPE, AppConst.TYPE_API) ?: AppConst.TYPE_API

    /** Converts a size in dp to pixels on this screen. */
    fun convertDpToPixel(dp: Int, context: Context): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Resolves a colour attribute of the context's theme, for example s3.a_2.i. */
    fun getColorAccordingToTheme(context: Context?, attr: Int): Int {
        val value = TypedValue()
        // With a null context, or an attribute the theme lacks, value stays untouched and 0 is
        // returned.
        context?.theme?.resolveAttribute(attr, value, true)
        return value.data
    }
}
