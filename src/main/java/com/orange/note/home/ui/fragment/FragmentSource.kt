package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment

/**
 * Supplies the given fragment as the view model store owner.
 */
class FragmentSource(private val fragment: Fragment) : () -> Fragment {
    /**
     * Returns the same fragment on every call, so every lookup resolves the same owner.
     */
    override fun invoke(): Fragment = fragment
}
