/*
 * Exposes the given activity's ViewModelStore as a function, read anew on each invocation.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val activity: ComponentActivity):() -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
