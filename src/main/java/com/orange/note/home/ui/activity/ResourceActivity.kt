package com.orange.note.home.ui.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.ResourceTabCheckEvent
import com.orange.note.home.R
import com.orange.note.home.ui.fragment.ResourceFragment
import org.greenrobot.eventbus.EventBus

/**
 * The resource library as a screen of its own (/home/resource), for the AI assistant's teachers
 * (unit_type 2) who have no home tab bar: the resource page, opened at the page `index` names.
 */
@Route(path = "/home/resource")
class ResourceActivity : BaseTitleActivity() {

    @Autowired
    @JvmField
    var index: Int = 0

    private var pageSelected = false

    override fun getTitleText(): String = "资源库"

    override fun getLayoutId2(): Int = R.layout.home_activity_resource

    override fun initViews(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, ResourceFragment())
                .commitNow()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // The resource page listens for its page once it has resumed (its lazy load).
        if (!pageSelected) {
            pageSelected = true
            EventBus.getDefault().post(ResourceTabCheckEvent(index))
        }
    }
}
