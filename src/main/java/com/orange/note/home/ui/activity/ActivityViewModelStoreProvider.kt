/*
 * Hands out the activity's ViewModelStore through a function object, looking it up at call time.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val activity: ComponentActivity):() -> ViewModelStore{
    override fun invoke(): ViewModelStore=activity.viewModelStore
}
