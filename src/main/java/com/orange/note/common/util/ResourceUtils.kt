/*
 * Looks up a resource's full name and gives null instead of throwing.
 */
package com.orange.note.common.util

import android.content.Context

object ResourceUtils {

    @JvmStatic
    fun getResourceName2(context: Context, id: Int?): String? {
        var name: String? = null
        try {
            val resources = context.resources
            // A null id is looked up as -1, and any failed lookup is caught and returns null.
            name = resources.getResourceName(id ?: -1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return name
    }
}
