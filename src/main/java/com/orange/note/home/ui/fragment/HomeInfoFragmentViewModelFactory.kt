/*
 * Returns the hosting activity's default view model factory when invoked, so a fragment's view
 * models are built the way the activity would build them.
 */
package com.orange.note.home.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class HomeInfoFragmentViewModelFactory constructor(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {


    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}
