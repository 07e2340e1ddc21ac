/*
 * Calls ProblemStatisticsApi and composes it with ResponseTransformer, turning the
 * NetResponse-wrapped stream into a stream of ProblemStatisticsModel.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.ProblemStatisticsModel;
import com.orange.note.home.api.ProblemStatisticsApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class ProblemStatisticsService {
    public rx.Observable<ProblemStatisticsModel> getProblemStatistics(int autoId, int coursewareId, int model){
        // model is sent as the type form field and autoId as the classId field.
        return ServiceFactory.create(ProblemStatisticsApi.class).fetchProblemStatistics(autoId,coursewareId,model).compose(new ResponseTransformer<>());
    }
}
