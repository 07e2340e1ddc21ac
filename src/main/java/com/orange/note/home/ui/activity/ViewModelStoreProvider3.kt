/*
 * A Function0 wrapper that returns the activity's ViewModelStore at the moment it is called.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider3(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke() = activity.viewModelStore
}
