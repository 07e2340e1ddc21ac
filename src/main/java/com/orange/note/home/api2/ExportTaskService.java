/*
 * Forwards a scanned login QR code, with uId, params and a boxed type, to LoginScanApi and returns
 * an untyped result.
 */
package com.orange.note.home.api2;

import com.orange.note.home.api.LoginScanApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class ExportTaskService {

    public rx.Observable<Object> scanLoginQrCode(String uId, String params, Integer type){
        return ServiceFactory.create(LoginScanApi.class).scanLoginQrCode(uId,params,type).compose(new ResponseTransformer<>());
    }
}
