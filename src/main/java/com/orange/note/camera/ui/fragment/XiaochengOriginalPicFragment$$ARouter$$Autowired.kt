/*
 * Copies route arguments into a XiaochengOriginalPicFragment: inject casts the target, then reads
 * imgUrl, position, parentPosition, talkbackRounds and boxId from its arguments bundle. A fragment
 * without arguments throws on the !! access, a wrong target type fails the cast, and absent keys
 * leave null strings and zero numbers.
 */
package com.orange.note.camera.ui.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `XiaochengOriginalPicFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val targetParameter = target as XiaochengOriginalPicFragment

        targetParameter.imgUrl = targetParameter.arguments!!.getString("imgUrl")

        targetParameter.position = targetParameter.arguments!!.getInt("position")

        targetParameter.parentPosition = targetParameter.arguments!!.getInt("parentPosition")

        targetParameter.talkbackRounds = targetParameter.arguments!!.getString("talkbackRounds")

        targetParameter.boxId = targetParameter.arguments!!.getLong("boxId")

    }
}
