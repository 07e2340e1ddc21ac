/*
 * Bundles a dot list, a nullable pen MAC string and two integer fields.
 */
package com.orange.note.home.http.model

import com.orange.note.pen.internal.BaseDotModel

data class ErrorDotUploadInfoRequest(
    val dotList: List<BaseDotModel>,
    val penMac: String?,
    val supper: Int,
    val errorType: Int)
