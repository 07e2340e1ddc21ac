/*
 * Wraps a fixed Fragment as a function that always returns that same instance.
 */
package com.orange.note.camera.ui.fragment

import androidx.fragment.app.Fragment

class CropFragmentSupplier(private val fragment: Fragment) : Function0<Fragment> {

    override fun invoke(): Fragment {
        return fragment
    }
}
