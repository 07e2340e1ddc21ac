/*
 * Each invocation returns the wrapped activity's default ViewModelProvider.Factory, so the factory
 * is read lazily when needed.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider2(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
