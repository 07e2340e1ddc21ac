/*
 * Picks the unit to log into through LoginUnitApi.selectLoginUnit and returns the resulting
 * LoginModel.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.api.LoginUnitApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class LoginService {

    public rx.Observable<LoginModel> login(final int unit){
        return ServiceFactory.create(LoginUnitApi.class).selectLoginUnit(unit).compose(new ResponseTransformer<>());
    }
}
