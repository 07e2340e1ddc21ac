/*
 * Stores string settings in the "apollo_settings" preferences file, with single-key reads and bulk
 * writes.
 */
package com.orange.note.common.settings

import android.content.Context.MODE_PRIVATE
import com.orange.note.common.BaseApp

private const val settingsName = "apollo_settings"

/**
 * 基础服务设置
 */
object ApolloSettings {


    /**
     * 读取设置项
     * @param key key
     * @return String?
     */
    fun get(key: String): String? {
        return BaseApp.getInstance().getSharedPreferences(settingsName, MODE_PRIVATE).getString(key, null)
    }

    /**
     * 批量更新数据
     * @param map Map<*, *>?
     */
    fun putAll(map: Map<*, *>?) {
        val editor = BaseApp.getInstance().getSharedPreferences(settingsName, MODE_PRIVATE).edit()
        // A null map writes nothing, but the edit is still applied.
        if (map != null) {
            for (entry in map) {
                // Keys and values are stored as their string templates, so a null value is saved
                // as the text "null".
                editor.putString("${entry.key}", "${entry.value}")
            }
        }
        // If apply throws, the same edit is written with commit.
        try {
            editor.apply()
        } catch (ignore: Exception) {
            editor.commit()
        }

    }
}
