/*
 * Lazily supplies the given activity's default ViewModelProvider.Factory each time it is invoked
 * as a Function0.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
