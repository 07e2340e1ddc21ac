/*
 * Holds one nullable OCR result string; @Keep keeps shrinkers from removing or renaming it.
 */
package com.orange.note.camera.http.model

import androidx.annotation.Keep

@Keep
data class OCRProblemModel(val ocrResult: String?)
