/*
 * Supplies the given activity's default ViewModelProvider.Factory lazily, reading it only when
 * invoked as a function.
 */
package com.orange.note.home.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityDefaultFactoryProvider(private val activity: ComponentActivity) :
  () -> ViewModelProvider.Factory{
  override fun invoke(): ViewModelProvider.Factory= activity.defaultViewModelProviderFactory
}
