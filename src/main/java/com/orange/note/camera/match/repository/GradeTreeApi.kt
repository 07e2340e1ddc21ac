/*
 * Suspends while fetching the grade-class tag tree for a subject and isJunior flag, returning the
 * raw service result with no response transformer.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.TagApi
import com.orange.note.net.ServiceFactory

class GradeTreeApi {
    suspend fun fetchGradeTree(isJunior: Boolean, subject: Int) =
        ServiceFactory.create(TagApi::class.java).getGradeClassTree(isJunior, subject)
}
