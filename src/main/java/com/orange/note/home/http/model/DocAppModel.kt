/*
 * Immutable holder for an app's package name, label, icon and optional Intent.
 */
package com.orange.note.home.http.model

import android.content.Intent
import android.graphics.drawable.Drawable

data class DocAppModel(val packageName: String?, val appName: String?, val appIcon: Drawable?, val intent: Intent? = null)
