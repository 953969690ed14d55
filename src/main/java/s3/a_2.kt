package s3

import com.prilaren.iptvstreamingtvboxapp.R

/** The theme attribute of unfocused text, as the screens refer to it. */
object a_2 {
    @JvmField
    val i = R.attr.unfocusedTextColor
}
