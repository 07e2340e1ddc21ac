package com.orange.note.home.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Resolves the view model store of the owner returned by [ownerProducer].
 */
class StoreProvider(private val ownerProducer: () -> Any?) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // The owner must implement ViewModelStoreOwner. A null or any other owner fails the cast.
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
