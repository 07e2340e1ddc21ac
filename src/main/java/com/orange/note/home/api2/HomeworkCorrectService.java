package com.orange.note.home.api2;

import com.orange.note.home.http.model.CorrectHomeworkModel;
import com.orange.note.home.api.HomeworkCorrectApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class HomeworkCorrectService {

    /** 提交任务得分*/
    public q.g_2<Object> submitHomeworkScore(Integer taskRecordId, Integer score){
        // Both ids are boxed Integers forwarded unchanged, null included. No range check is made
        // on score.
        return ServiceFactory.create(HomeworkCorrectApi.class).correctHomework(taskRecordId,score).r0(new ResponseTransformer<>());
    }

    public q.g_2<CorrectHomeworkModel> getCorrectHomework(Integer taskRecordId){
        return ServiceFactory.create(HomeworkCorrectApi.class).fetchHomeworkDetail(taskRecordId).r0(new ResponseTransformer<>());
    }
}
