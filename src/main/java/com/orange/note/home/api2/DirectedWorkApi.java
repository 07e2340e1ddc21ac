/*
 * Exposes two directed-work queries on the DirectedWorkApi2 interface obtained from
 * ServiceFactory. Each method passes its arguments through unchanged and runs the returned stream
 * through ResponseTransformer.
 */
package com.orange.note.home.api2;

import com.alibaba.fastjson.JSONArray;
import com.orange.note.home.http.model.DirectedWorkModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.Map;

public class DirectedWorkApi {
    public rx.Observable<DirectedWorkModel> getDirectedWorks(Integer pageNo, Integer pageSize, Map<String, String> filterMap) {
        // The paging values and filter map go straight to queryDirectedWork, and no defaults are
        // filled in here.
        return ServiceFactory.create(com.orange.note.home.api.DirectedWorkApi2.class).queryDirectedWork(pageNo, pageSize, filterMap).compose(new ResponseTransformer<>());
    }

    public rx.Observable<JSONArray> getDirectedWorkList(Map<String, String> map) {
        return ServiceFactory.create(com.orange.note.home.api.DirectedWorkApi2.class).getDirectedWorkConditions(map).compose(new ResponseTransformer<>());
    }
}
