/*
 * Sends a push client id through PushIdApi and passes the result through ResponseTransformer. The
 * request starts only when the returned Observable is subscribed.
 */
package com.orange.note.common.repository;

import com.orange.note.common.api.PushIdApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import rx.Observable;

public class PushIdRepository {
    public Observable<Object> savePushId(String pushId) {
        return ServiceFactory.create(PushIdApi.class)
                .savePushId(pushId)
                .compose(new ResponseTransformer<>());
    }
}
