/*
 * Gets Bluetooth switched on before the pen list opens. Each resume checks the default adapter.
 * With no adapter it explains this and hides the button. With Bluetooth on it opens
 * /home/select_device and finishes. Otherwise it asks the user to turn Bluetooth on. The button
 * sends the system enable request, and the request's result also opens the list once the adapter
 * reports on.
 */
package com.orange.note.home.ui.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.home.R

/**
 * The way to the pen list when the teacher changes pens: asks to switch Bluetooth on, then opens
 * /home/select_device.
 */
@Route(path = "/home/open_bluetooth")
class OpenBluetoothActivity : BaseTitleActivity() {

    override fun getTitleText(): String = "连接智慧笔"

    override fun getLayoutId2(): Int = R.layout.home_activity_open_bluetooth

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_open).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so if Bluetooth is switched on elsewhere, such as in system
        // settings, the list opens when the user returns.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val tip = findViewById<TextView>(R.id.tv_tip)
        when {
            adapter == null -> {
                tip.text = "此设备不支持蓝牙，无法连接智慧笔"
                findViewById<View>(R.id.tv_open).visibility = View.GONE
            }
            adapter.isEnabled -> openDeviceList()
            else -> tip.text = "连接智慧笔需要打开手机蓝牙"
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The adapter state is read again instead of relying on resultCode. onResume runs after
        // this and may call openDeviceList too; the isFinishing check there keeps it to one
        // navigation.
        if (requestCode == REQUEST_ENABLE && BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) {
            openDeviceList()
        }
    }

    private fun openDeviceList() {
        if (isFinishing) {
            return
        }
        ARouter.getInstance().build("/home/select_device").navigation(this)
        finish()
    }

    companion object {
        private const val REQUEST_ENABLE = 1
    }
}
