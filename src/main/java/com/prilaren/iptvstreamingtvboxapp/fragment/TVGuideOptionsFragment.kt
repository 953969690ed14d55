/*
 * Fragment with three options for the TV guide: jump to live, pick a day and pick a time of day.
 * Each click is passed on to the host TVGuideActivity, and at creation the fragment reads the
 * activity's current date and time-of-day selection into its two labels. One focus listener, keyed
 * on each view's tag, turns a label white while its option has focus and gives it back the
 * Common.getColorAccordingToTheme color when focus leaves. The binding must be inflated before the
 * listeners are attached, because every call goes through binding?. and does nothing while it is
 * null.
 */
package com.prilaren.iptvstreamingtvboxapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.activity.TVGuideActivity
import com.prilaren.iptvstreamingtvboxapp.databinding.FragmentTVGuideOptionsBinding
import com.prilaren.iptvstreamingtvboxapp.utils.Common

class TVGuideOptionsFragment : Fragment() {

    /**
     * Set in onCreateView. Until then every binding?. call in this class silently does nothing.
     */
    private var binding: FragmentTVGuideOptionsBinding? = null
    /**
     * Copies of the activity's selection, taken once in onCreateView. They stay empty if the host
     * is not a TVGuideActivity.
     */
    private var programGuideSelectedDate: String = ""
    private var programGuideSelectedTimeOfDay: String = ""

    private fun setupClickListeners() {
        // Each handler checks the host type first, so a click under any other host does nothing.
        binding?.clJumpToLive?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).autoScrollToCurrentProgram()
            }
        }
        binding?.clDayFilter?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideDateDialog()
            }
        }
        binding?.clTimeOfDay?.setOnClickListener {
            if (requireContext() is TVGuideActivity) {
                (requireContext() as TVGuideActivity).showProgramGuideTimeOfDayDialog()
            }
        }
    }

    private fun setupFocusChangeListeners() {
        // Each option gets its own listener instance. The listener branches on the view's tag, not
        // on the instance, so the layout tags must match the strings it compares.
        binding?.clJumpToLive?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clDayFilter?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clTimeOfDay?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentTVGuideOptionsBinding.inflate(inflater, container, false)
        // Runs after inflate so that binding is set. Otherwise the listeners would never be
        // attached.
        setupClickListeners()
        setupFocusChangeListeners()
        // Under any other host, both labels keep the text they have in the layout.
        if (requireContext() is TVGuideActivity) {
            programGuideSelectedDate =
                (requireContext() as TVGuideActivity).getProgramGuideSelectedDate()
            binding?.tvDayFilter?.text = programGuideSelectedDate

            programGuideSelectedTimeOfDay =
                (requireContext() as TVGuideActivity).getProgramGuideSelectedTimeOfDay()
            binding?.tvTimeOfDay?.text = programGuideSelectedTimeOfDay

        }
        // Makes jump-to-live the option that starts with focus.
        binding?.clJumpToLive?.requestFocus()
        return binding?.root
    }

    /**
     * Declared inner so it can reach binding and resources. Any tag other than the three it knows
     * is ignored.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // A null tag fails the first check, and any other tag string fails the equality
                // check, so such views fall through to the next branch.
                if (v.tag != null && v.tag == "cl_jump_to_live") {
                    // Returns early when the binding or its label is null.
                    binding?.tvJumpToLive ?: return
                    binding?.tvJumpToLive?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (v.tag != null && v.tag == "cl_day_filter") {
                    binding?.tvDayFilter ?: return
                    binding?.tvDayFilter?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }else if (v.tag != null && v.tag == "cl_time_of_day") {
                    binding?.tvTimeOfDay ?: return
                    binding?.tvTimeOfDay?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // On focus loss, each label is set to the color Common.getColorAccordingToTheme
                // returns for s3.a_2.i.
                if (v.tag != null && v.tag == "cl_jump_to_live") {
                    if (context == null) return
                    binding?.tvJumpToLive ?: return
                    binding?.tvJumpToLive?.setTextColor(Common.getColorAccordingToTheme(context, s3.a_2.i))
                }else if (v.tag != null && v.tag == "cl_day_filter") {
                    binding?.tvDayFilter ?: return
                    binding?.tvDayFilter?.setTextColor(
                        Common.getColorAccordingToTheme(context,
                            s3.a_2.i))
                } else if (v.tag != null && v.tag == "cl_time_of_day") {
                    binding?.tvTimeOfDay ?: return
                    binding?.tvTimeOfDay?.setTextColor(Common.getColorAccordingToTheme(context, s3.a_2.i))
                }

            }
        }
    }
}
