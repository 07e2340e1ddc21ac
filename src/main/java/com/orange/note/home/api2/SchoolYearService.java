/*
 * Loads the school year list from SchoolYearApi as a SchoolYearListModel. The call takes no
 * arguments.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.SchoolYearListModel;
import com.orange.note.home.api.SchoolYearApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

public class SchoolYearService {
    public rx.Observable<SchoolYearListModel> getSchoolYears(){
        return ServiceFactory.create(SchoolYearApi.class).querySchoolYears().compose(new ResponseTransformer<>());
    }
}
