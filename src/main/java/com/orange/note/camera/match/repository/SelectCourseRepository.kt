/*
 * Fetches the course list for the given service name through CourseApi2 and unwraps the
 * NetResponse with ResponseTransformer. It emits the list of SelectCourseModel, and the request is
 * sent only when the Observable is subscribed.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.CourseApi2
import com.orange.note.camera.http.model.SelectCourseModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class SelectCourseRepository {

    fun loadCourses(service: String): Observable<List<SelectCourseModel>> {
        return ServiceFactory.create(CourseApi2::class.java)
                .getCourseList(service)
                .compose(ResponseTransformer())
    }
}
