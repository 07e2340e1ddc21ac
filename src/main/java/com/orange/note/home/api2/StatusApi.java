package com.orange.note.home.api2;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class StatusApi {
    /**
     * The request sent here is AccountApi.deleteAccount.
     */
    public rx.Observable<Object> checkStatus() {
        return ServiceFactory.create(com.orange.note.home.api.AccountApi.class).deleteAccount().compose(new ResponseTransformer<>());
    }
}
