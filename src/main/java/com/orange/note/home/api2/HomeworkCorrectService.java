/*
 * Fetches a task record's homework detail through HomeworkCorrectApi and submits a score for that
 * record.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.CorrectHomeworkModel;
import com.orange.note.home.api.HomeworkCorrectApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class HomeworkCorrectService {

    /** 提交任务得分*/
    public rx.Observable<Object> submitHomeworkScore(Integer taskRecordId, Integer score){
        // Both values are boxed Integers forwarded to correctHomework, and the result is untyped.
        return ServiceFactory.create(HomeworkCorrectApi.class).correctHomework(taskRecordId,score).compose(new ResponseTransformer<>());
    }

    public rx.Observable<CorrectHomeworkModel> getCorrectHomework(Integer taskRecordId){
        return ServiceFactory.create(HomeworkCorrectApi.class).fetchHomeworkDetail(taskRecordId).compose(new ResponseTransformer<>());
    }
}
