/*
 * Forwards plain strings to three LoginApi2 suspend endpoints and returns each nullable
 * NetResponse as it is.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.LoginApi2
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse

class SimpleApiRepository {
    
    /**
     * key and json are passed to editMobile as two separate arguments, in this order.
     */
    suspend fun postStringPair(key:String,json:String):NetResponse<Any>?{
        return ServiceFactory.create(LoginApi2::class.java).editMobile(key,json)
    }

    suspend fun getByString(mobile:String):NetResponse<Any>?{
        return ServiceFactory.create(LoginApi2::class.java).sendEditMobileCode(mobile)
    }

    suspend fun postString(params:String):NetResponse<Any>?{
        return ServiceFactory.create(LoginApi2::class.java).savePassword(params)
    }

}
