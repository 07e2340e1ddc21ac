/*
 * Plain data holder with a show flag, title and description, defaulting to false and empty.
 */
package com.orange.note.common.http.model

import androidx.annotation.Keep

@Keep
class IntegralModel {
    var show: Boolean = false
    var title:String = ""
    var desc:String = ""
}
