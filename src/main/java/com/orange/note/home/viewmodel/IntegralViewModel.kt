/*
 * Loads the integral list as a raw fastjson JSONObject: loadIntegralList creates an
 * IntegralRepository and passes its fetchIntegrals call to requestToLiveData, which fills
 * jsonResult.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.home.api2.IntegralRepository
import com.orange.note.home.http.model.IntegralListModel

class IntegralViewModel : BaseViewModel() {

    var jsonResult = MutableLiveData<Result2<JSONObject>>()

    var integralListResult = MutableLiveData<Result2<IntegralListModel>>()


    fun loadIntegralList(){
        requestToLiveData(jsonResult){
            IntegralRepository().fetchIntegrals()
        }
    }

}
