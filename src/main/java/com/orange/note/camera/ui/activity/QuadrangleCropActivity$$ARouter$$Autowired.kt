/*
 * Copies route arguments from the activity's intent into its fields. The fields filePath and
 * points come from string extras, and position comes from an int extra. Each field keeps its
 * current value when its key, or for the strings the whole extras bundle, is missing.
 */
package com.orange.note.camera.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QuadrangleCropActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    /**
     * The target must be a QuadrangleCropActivity, since each block casts it without a check.
     */
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        (target as QuadrangleCropActivity).also {
            // With no extras bundle the field is left as is; otherwise getString uses the field's
            // current value as the default for a missing key.
            it.filePath =
                if (null == it.intent.extras) it.filePath else it.intent.extras!!.getString(
                    "filePath",
                    it.filePath
                )
        }
        (target as QuadrangleCropActivity).also {
            it.points =
                if (null == it.intent.extras) it.points else it.intent.extras!!.getString(
                    "points",
                    it.points
                )
        }
        (target as QuadrangleCropActivity).also {
            // getIntExtra falls back to the current position, 0 unless already set, when the key
            // is absent.
            it.position = it.intent.getIntExtra("position", it.position)
        }
    }
}
