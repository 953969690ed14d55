package com.prilaren.iptvstreamingtvboxapp.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.prilaren.iptvstreamingtvboxapp.R

/** View binding of layout/activity_tvguide, written by hand as no Gradle generates it. */
class ActivityTvguideBinding private constructor(val root: FrameLayout) {
    /**
     * The layout's root is itself the container, so this is the same view as root.
     */
    val fragmentContainer: FrameLayout = root

    companion object {
        /**
         * With no parent, the root's layout_ attributes from the XML are not applied.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityTvguideBinding(inflater.inflate(R.layout.activity_tvguide, null, false) as FrameLayout)
    }
}
