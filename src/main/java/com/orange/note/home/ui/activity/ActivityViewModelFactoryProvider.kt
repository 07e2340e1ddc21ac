/*
 * Wraps the activity's default ViewModelProvider.Factory in a function object that reads the
 * factory afresh on each call.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val activity: ComponentActivity):() -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
