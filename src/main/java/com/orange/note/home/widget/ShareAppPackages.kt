/*
 * Holds Android application package name strings as compile-time constants, so other code can
 * refer to each app by name.
 */
package com.orange.note.home.widget

object ShareAppPackages {
    const val wechatPackage = "com.tencent.mm"
    const val wechatWorkPackage = "com.tencent.mm_2"
    const val qqPackage = "com.tencent.mobileqq"
    const val wpsPackage = "cn.wps.moffice_eng"
    const val officeHubPackage = "com.microsoft.office.officehub"
    const val wordPackage = "com.microsoft.office.word"
    const val dingtalkPackage = "com.alibaba.android.rimet"
}
