package com.eldedex.game.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The SDK's fragments; onBackPressed() returns true when the fragment took the back press. */
abstract class BaseFragment : Fragment() {
    open fun onBackPressed(): Boolean = false
}

object BackPressHelper {
    /** Offers the back press to the shown BaseFragment; true when it took it. */
    fun consume(activity: FragmentActivity): Boolean {
        val shown = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }
        return shown is BaseFragment && shown.onBackPressed()
    }
}
