/*
 * Settings fragment for editing the user agent string. At creation it loads the saved value from
 * SettingsActivity's sharedPrefs under AppConst.LOGIN_PREF_USER_AGENT, falling back to
 * AppConst.USER_AGENT. The save button rejects empty input; otherwise it writes the preference and
 * hands the value to the activity. The host can call requestFocusFirstItem to fade in the back
 * arrow and focus the field. The focus listener recolors the save label.
 */
package com.prilaren.iptvstreamingtvboxapp.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.activity.SettingsActivity
import com.prilaren.iptvstreamingtvboxapp.databinding.FragmentUserAgentBinding
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common

class UserAgentFragment : Fragment() {
    /**
     * Public and nullable. It stays null until onCreateView runs.
     */
    var binding: FragmentUserAgentBinding? = null

    private fun setupFocusChangeListener() {
        binding?.btnSave?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    fun showBackNavigation() {
        // Always starts from alpha 0, so calling it on an arrow that is already visible makes it
        // blink out and fade back in over 300 ms.
        val fadeIn = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 0f, 1f).apply {
            duration = 300
        }
        fadeIn.start()

    }

    fun hideBackNavigation() {
        val fadeOut = ObjectAnimator.ofFloat(binding?.ivBack, "alpha", 1f, 0f).apply {
            duration = 300
        }
        fadeOut.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentUserAgentBinding.inflate(inflater, container, false)

        // A failed cast to SettingsActivity or a null sharedPrefs (which the !! turns into an
        // exception) is swallowed, leaving the field with its layout text.
        try {
            val savedUserAgent =
                (context as SettingsActivity).sharedPrefs?.getString(
                    AppConst.LOGIN_PREF_USER_AGENT,
                    AppConst.USER_AGENT
                )!!
            binding?.etUserAgent?.setText(savedUserAgent)
        } catch (e: Exception) {
        }

        // Attached after inflate, because both setup methods go through binding?.
        setupclickListeners()
        setupFocusChangeListener()
        return binding?.root
    }

    /**
     * Called from outside the fragment when it takes focus: first the back arrow fades in, then
     * the input field gets focus.
     */
    fun requestFocusFirstItem() {
        showBackNavigation()
        try {
            binding?.etUserAgent?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun setupclickListeners() {
        binding?.btnSave?.setOnClickListener {
            val userAgentSaved = binding?.etUserAgent?.text?.toString()
            // The == "" check adds nothing to isNullOrEmpty. Whitespace is not trimmed, so " "
            // passes and is saved.
            if (userAgentSaved.isNullOrEmpty() || userAgentSaved == "") {
                Common.showToast(requireContext(), getString(R.string.invalid_input))
            } else {
                // The toast is shown before the write. apply() commits the write asynchronously.
                Common.showToast(requireContext(), getString(R.string.saved))
                //save UserAgent
                (context as SettingsActivity).sharedPrefs?.edit()?.putString(
                        AppConst.LOGIN_PREF_USER_AGENT,
                        userAgentSaved
                        )?.apply()

                //update UI
                if (context is SettingsActivity)
                    (context as SettingsActivity).updateUserAgentSettings(userAgentSaved)
            }
        }
    }


    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (view?.tag == "btn_save") {
                    binding?.tvSave ?: return
                    binding?.tvSave?.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }

            } else {
                // The theme color is computed on every focus loss, but it is only applied when the
                // view is tagged btn_save.
                val themeColor = Common.getColorAccordingToTheme(
                    context,
                    s3.a_2.i
                )
                if (view?.tag == "btn_save") {
                    binding?.tvSave ?: return
                    binding?.tvSave?.setTextColor(themeColor)
                }

            }
        }
    }
}
