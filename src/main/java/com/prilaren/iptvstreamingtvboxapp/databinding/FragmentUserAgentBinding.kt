/*
 * Wraps the user-agent screen layout. inflate inflates fragment_user_agent and casts its root to
 * LinearLayout, and the constructor looks up the screen's views by id once. The layout's root must
 * therefore be a LinearLayout, and it must contain all four ids.
 */
package com.prilaren.iptvstreamingtvboxapp.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilaren.iptvstreamingtvboxapp.R

/** View binding of layout/fragment_user_agent, written by hand as no Gradle generates it. */
class FragmentUserAgentBinding private constructor(val root: LinearLayout) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val etUserAgent: EditText = root.findViewById(R.id.et_user_agent)
    val btnSave: ConstraintLayout = root.findViewById(R.id.btn_save)
    val tvSave: TextView = root.findViewById(R.id.tv_save)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentUserAgentBinding(
                inflater.inflate(R.layout.fragment_user_agent, parent, attachToParent) as LinearLayout
            )
    }
}
