/*
 * Offers one button that wipes all stored box data through DotBoxManager. A loading indicator is
 * shown during the wipe and a toast follows it. The clearing flag drops taps that arrive while a
 * wipe is still running.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.pen.dbhelper.DotBoxManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/home/box_manager")
class BoxManagerActivity : BaseTitleActivity() {

  override fun initViews(savedInstanceState: Bundle?) {
    findViewById<TextView>(R.id.tv_delete).setOnClickListener {
      clearBoxes()
    }
  }

  override fun getLayoutId2(): Int {
    return R.layout.home_activity_box_manager
  }


  override fun getTitleText(): String {
    return "铺码信息管理"
  }

  /**
   * Only read and written inside lifecycleScope coroutines, which run on the main thread, so
   * checks and updates do not race.
   */
  private var clearing = false

  private fun clearBoxes() {
    lifecycleScope.launch {
      if (clearing) {
        return@launch
      }
      clearing = true
      showLoading()
      // clearAll runs off the main thread. The 500 ms delay keeps the loading indicator up at
      // least that long after the clear.
      withContext(Dispatchers.IO) {
        DotBoxManager.clearAll()
        delay(500)
      }
      clearing = false
      hideLoading()
      ToastUtils.showMessage(this@BoxManagerActivity, "清除成功")
    }
  }

}
