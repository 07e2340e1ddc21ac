/*
 * Passes list responses through unchanged when errCode is 0, and otherwise throws ApiException
 * with the response's code, message and content. Because the throw happens inside map, both RxJava
 * versions turn it into an onError signal. Later steps in the chain, such as the list extractor,
 * therefore never see a failed response.
 */
package com.orange.note.net.transform;

import com.orange.note.net.exception.ApiException;
import com.orange.note.net.response.NetListResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import rx.functions.Func1;

class ListResponseChecker<T extends NetListResponse> implements rx.Observable.Transformer<T, T>, ObservableTransformer<T, T> {
    private T checkResponse(T response) {
        int code = response.errCode;
        // Any non-zero code, negative ones included, counts as failure: errCode 401 becomes
        // ApiException(401, errMsg, content).
        if (code != 0) {
            // 接口异常
            throw new ApiException(response.errCode, response.errMsg, response.content);
        }
        return response;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, T>() {
            @Override
            public T apply(T t) throws Exception {
                return checkResponse(t);
            }
        });
    }

    @Override
    public rx.Observable<T> call(rx.Observable<T> source) {
        return source.map(new Func1<T, T>() {
            @Override
            public T call(T t) {
                return checkResponse(t);
            }
        });
    }
}
