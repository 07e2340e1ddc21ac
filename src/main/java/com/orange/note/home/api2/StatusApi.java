/*
 * Forwards an account deletion request to AccountApi.deleteAccount through ServiceFactory and
 * returns the stream after ResponseTransformer.
 */
package com.orange.note.home.api2;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class StatusApi {
    public rx.Observable<Object> deleteAccount() {
        return ServiceFactory.create(com.orange.note.home.api.AccountApi.class).deleteAccount().compose(new ResponseTransformer<>());
    }
}
