package com.prilaren.iptvstreamingtvboxapp.fragment

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment

class EpgFragment : Fragment() {
    var programGuideGrid: View? = null
    var isPlayerInFullScreen = false
    var currentlySelectedEPGDaysFilterIndex = 0
    var currentlySelectedEPGTimeOfDayFilterIndex = 0

    fun checkSidebarIsOpen() = false
    fun hideOptionsSidebar(animate: Boolean) {}
    fun shouldResetFocusToTop() = false
    fun resetFocusToTop() {}
    fun autoScrollToBestProgramme() {}
    fun checkLoaderisVisible() = false
    fun getProgramGuideSelectedDate() = ""
    fun getProgramGuideSelectedTimeOfDay() = ""
    fun userChangedCategory(categoryID: String?, categoryName: String?) {}
    fun showShadowBehindDialog() {}
    fun hideShadowBehindDialog() {}
    fun showEPGDaysDialog() {}
    fun showEPGTimeOfDayDialog() {}
    fun onBackPress() {}
    fun onKeyDown(keyCode: Int, event: KeyEvent?) = false
    fun onKeyUp(keyCode: Int, event: KeyEvent?) = false

    companion object {
        fun newInstance(categoryID: String?, categoryName: String?) = EpgFragment()
    }
}
