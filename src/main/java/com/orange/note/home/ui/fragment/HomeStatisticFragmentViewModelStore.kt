/*
 * Returns the hosting activity's view model store on invoke, so view models kept there outlive the
 * fragment.
 */
package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class HomeStatisticFragmentViewModelStore constructor(
    private val fragment: Fragment
) : () -> ViewModelStore {


    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }

}
