/*
 * Returns the hosting activity's default view model factory on each invoke; requireActivity throws
 * if the fragment is not attached at that moment.
 */
package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class HomeStatisticFragmentViewModelFactory constructor(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {


    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
