/*
 * Wraps the TV guide options sidebar layout. inflate inflates fragment_t_v_guide_options and casts
 * its root to LinearLayout. The constructor then looks up each option row's ConstraintLayout
 * container and TextView label by id, once. The layout's root must therefore be a LinearLayout,
 * and all six ids must be present in it.
 */
package com.prilaren.iptvstreamingtvboxapp.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prilaren.iptvstreamingtvboxapp.R

/** View binding of layout/fragment_t_v_guide_options, written by hand as no Gradle generates it. */
class FragmentTVGuideOptionsBinding private constructor(val root: LinearLayout) {
    val clJumpToLive: ConstraintLayout = root.findViewById(R.id.cl_jump_to_live)
    val tvJumpToLive: TextView = root.findViewById(R.id.tv_jump_to_live)
    val clDayFilter: ConstraintLayout = root.findViewById(R.id.cl_day_filter)
    val tvDayFilter: TextView = root.findViewById(R.id.tv_day_filter)
    val clTimeOfDay: ConstraintLayout = root.findViewById(R.id.cl_time_of_day)
    val tvTimeOfDay: TextView = root.findViewById(R.id.tv_time_of_day)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentTVGuideOptionsBinding(
                inflater.inflate(R.layout.fragment_t_v_guide_options, parent, attachToParent) as LinearLayout
            )
    }
}
