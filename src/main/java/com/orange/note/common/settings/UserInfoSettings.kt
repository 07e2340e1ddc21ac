/*
 * Stores user-info strings in the "user_info_settings" preferences file, which can be read,
 * written and wiped as a whole.
 */
package com.orange.note.common.settings

import android.content.Context.MODE_PRIVATE
import com.orange.note.common.BaseApp

private const val settingsName = "user_info_settings"

/**
 * UserInfo数据存储
 */
object UserInfoSettings {


    /**
     * 读取设置项
     * @param key key
     * @return String?
     */
    fun get(key: String): String? {
        return BaseApp.getInstance().getSharedPreferences(settingsName, MODE_PRIVATE).getString(key, null)
    }

    /**
     * 保存设置项
     * @param key String
     * @param value Any?
     */
    fun put(key: String, value: Any?) {
        val sp = BaseApp.getInstance().getSharedPreferences(settingsName, MODE_PRIVATE)
        val editor = sp.edit()
        // Values are stored with toString, and a null value removes the key.
        editor.putString(key, value?.toString())
        try {
            editor.apply()
        } catch (ignore: Exception) {
            editor.commit()
        }
    }


    /**
     * 清除Key
     */
    fun clear() {
        // Clearing affects only this file, so the app and apollo settings are kept.
        val sp = BaseApp.getInstance().getSharedPreferences(settingsName, MODE_PRIVATE)
        val editor = sp.edit()
        editor.clear()
        // The same fallback from apply to commit is used here as in put.
        try { editor.apply() } catch (ignore: Exception) { editor.commit() }
    }

}
