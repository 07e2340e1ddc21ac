/*
 * Adapts a ViewModelStoreOwner producer into a function returning its ViewModelStore; the producer
 * runs on each invoke, not at construction.
 */
package com.orange.note.camera.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class CropOwnerViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
