/*
 * Registers a routed home service whose pen-sync call passes the given device to a new
 * DataReceiveInit.
 */
package com.orange.note.home

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.remote.HomeService
import com.orange.note.pen.PenDevice

@Route(path = "/home_service/service")
class HomeServiceImpl : HomeService {
    override fun init(context: Context?) {

    }

    override fun syncPen(iPen: PenDevice) {
        // A new DataReceiveInit is built on every call.
        DataReceiveInit().attachPen(iPen)
    }
}
