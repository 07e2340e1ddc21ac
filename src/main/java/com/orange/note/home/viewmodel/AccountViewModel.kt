/*
 * Sends account requests (registration with a message code, password reset, SMS code) through a
 * new SimpleApiRepository for each call, and reports each outcome as a Result2 on its own
 * MutableLiveData. The SMS and password calls hand their LiveData to requestToLiveData, while
 * register wires its own success and error callbacks.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.common.arch.requestWithCallbacks
import com.orange.note.home.api2.SimpleApiRepository

class AccountViewModel : BaseViewModel() {

    var smsResult = MutableLiveData<Result2<Any>>()
    var registerResult = MutableLiveData<Result2<String>>()

    var passwordResult = MutableLiveData<Result2<Any>>()

    fun register(mobile: String, msgCode: String) {
        // On success this posts the mobile argument rather than the repository's reply, so
        // registerResult observers receive the registered number.
        requestWithCallbacks(
            block = { SimpleApiRepository().postStringPair(mobile,msgCode)!! },
            success = { registerResult.postValue(Result2.success(mobile)) },
            error = { error -> registerResult.postValue(Result2.failure(error)) }
        )
    }

    /***修改密码*/
    fun resetPassword(password:String){
        requestToLiveData(liveData = passwordResult) {
            SimpleApiRepository().postString(password)!!
        }
    }

    fun sendSmsCode(phone: String) {
        requestToLiveData(liveData = smsResult){
            SimpleApiRepository().getByString(phone)!!
        }
    }
}
