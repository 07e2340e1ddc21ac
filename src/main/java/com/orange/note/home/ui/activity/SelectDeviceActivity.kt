/*
 * Scans for smart pens with every pen type PenManager offers, lists them through SearchAdapter and
 * connects the one tapped. Scan callbacks are posted to the main thread, and each scan stops
 * itself after SCAN_TIME. The connection outcome arrives as a broadcast and is acted on only while
 * connectingMac is set. select sets it, and onPenConnected or a failure clears it. Once connected,
 * a teacherId above 0 sends the pen address to HomeViewModel.submit and the screen closes on
 * success; otherwise it closes at once.
 */
package com.orange.note.home.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.action.PenManager
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.ui.adapter.SearchAdapter
import com.orange.note.home.viewmodel.HomeViewModel
import com.orange.note.home.viewmodel.PenNameViewModel
import com.orange.note.pen.BasePenDriver
import com.orange.note.pen.internal.PenDevice
import com.orange.note.pen.internal.ScanResultListener

/**
 * Lists the pens around (every pen type the app has a driver for) and connects the one tapped.
 * Opened for a teacher (from the pen binding list, with teacherId, unitId and userName), the
 * connected pen is then bound to that teacher; opened without (from the pen float window), the
 * screen closes once the pen is connected.
 */
@Route(path = "/home/select_device")
class SelectDeviceActivity : BaseTitleActivity() {

    /**
     * Any value above 0 puts the screen in binding mode. This affects both the tip text and what
     * happens after connecting.
     */
    @JvmField
    @Autowired
    var teacherId: Int = 0

    @JvmField
    @Autowired
    var unitId: Int = 0

    @JvmField
    @Autowired
    var userName: String? = null

    private val adapter = SearchAdapter()
    private val penNameVM: PenNameViewModel by viewModels()
    private val homeVM: HomeViewModel by viewModels()
    /**
     * Main-thread handler. It carries the UI updates from scan callbacks as well as the scan
     * timeout.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Address of the pen being connected. Null means no connect is in progress, and broadcasts are
     * then ignored.
     */
    private var connectingMac: String? = null
    /**
     * Kept as a single instance so that stopScan can remove exactly this pending timeout.
     */
    private val stopScanTask = Runnable { stopScan() }

    private val scanListener = object : ScanResultListener {
        // The adapter and the status label are touched only inside handler posts, so they are
        // changed on the main thread.
        override fun onDeviceFound(device: PenDevice, rssi: Int) {
            handler.post {
                adapter.addDevice(device)
                // The count is the adapter's data size after addDevice. For example, the third pen
                // found shows 找到3支智慧笔.
                findViewById<TextView>(R.id.tv_search_status).text = "找到${adapter.data.size}支智慧笔，点击连接"
            }
        }

        override fun onScanError(errorMessage: String?) {
            handler.post { ToastUtils.showMessage(this@SelectDeviceActivity, errorMessage) }
        }
    }

    private val penReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts for a connect not started here, or arriving after one has finished, are
            // dropped.
            if (connectingMac == null) {
                return
            }
            if (intent.action == "PEN_ACTION_GATT_CONNECTED") {
                onPenConnected()
            } else {
                hideLoading()
                connectingMac = null
                adapter.resetSelection()
                ToastUtils.showMessage(this@SelectDeviceActivity, "连接失败，请重试")
            }
        }
    }

    override fun getTitleText(): String = "选择智慧笔"

    override fun getLayoutId2(): Int = R.layout.home_activity_select_device

    override fun initViews(savedInstanceState: Bundle?) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> select(position) }
        findViewById<TextView>(R.id.tv_search).setOnClickListener { startScan() }
        val bindTip = findViewById<TextView>(R.id.tv_bind_tip)
        // The tip is shown only in binding mode. A null userName shows as an empty name.
        if (teacherId > 0) {
            bindTip.text = "为${userName ?: ""}绑定智慧笔"
            bindTip.visibility = View.VISIBLE
        } else {
            bindTip.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        penNameVM.penNames.observe(this) { result ->
            if (result.error == null) {
                adapter.setPenNameList(result.data)
                adapter.notifyDataSetChanged()
            }
        }
        homeVM.submitResult.observe(this) { result ->
            hideLoading()
            // A failed bind keeps the screen open with a toast. connectingMac is already null, so
            // the user must tap a pen again.
            if (result.error != null) {
                ToastUtils.showMessage(this, result.error?.message)
                return@observe
            }
            ToastUtils.showMessage(this, "绑定成功")
            finish()
        }
        val filter = IntentFilter("PEN_ACTION_GATT_CONNECTED")
        filter.addAction("PEN_ACTION_GATT_DISCONNECTED")
        // Registered on the application context, so the receiver is not tied to this activity.
        // onDestroy is what unregisters it.
        applicationContext.registerReceiver(penReceiver, filter)
        penNameVM.loadPenNames()
        startScan()
    }

    private fun startScan() {
        // Stopping first cancels the running scan and its pending timeout, so tapping search again
        // restarts with a full SCAN_TIME window.
        stopScan()
        adapter.clearDevices()
        findViewById<TextView>(R.id.tv_search_status).text = "正在搜索附近的智慧笔..."
        for (type in BasePenDriver.PenType.values()) {
            // Pen types for which getPen returns null are skipped.
            PenManager.getInstance().getPen(this, type)?.startScan(this, scanListener)
        }
        // After SCAN_TIME (15 seconds), stopScanTask ends the scan on every driver.
        handler.postDelayed(stopScanTask, SCAN_TIME)
    }

    private fun stopScan() {
        handler.removeCallbacks(stopScanTask)
        for (type in BasePenDriver.PenType.values()) {
            PenManager.getInstance().getPen(this, type)?.stopScan(this)
        }
    }

    private fun select(position: Int) {
        val device = adapter.getItem(position) ?: return
        // Scanning stops before connecting and is not restarted afterwards.
        stopScan()
        adapter.resetSelection()
        device.selected = true
        adapter.notifyDataSetChanged()
        connectingMac = device.address
        val current = PenManager.getInstance().currentPen
        // If the tapped pen is already the connected one (addresses compared ignoring case), no
        // new connect is made and the flow continues as if the pen had just connected.
        if (PenManager.getInstance().isConnected && device.address.equals(current?.connectedDevice, true)) {
            onPenConnected()
            return
        }
        showLoading()
        // The outcome comes back as a broadcast, which penReceiver handles.
        PenManager.getInstance().connectPen(this, device.address, true, device.penType)
    }

    private fun onPenConnected() {
        hideLoading()
        // A later call after the address has been cleared does nothing, so a repeated connected
        // broadcast cannot submit twice.
        val mac = connectingMac ?: return
        connectingMac = null
        if (teacherId > 0) {
            showLoading()
            homeVM.submit(teacherId, unitId, mac)
        } else {
            ToastUtils.showMessage(this, "智慧笔已连接")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopScan()
        // Clears any scan results that are posted but not yet handled, along with the timeout.
        handler.removeCallbacksAndMessages(null)
        applicationContext.unregisterReceiver(penReceiver)
    }

    companion object {
        private const val SCAN_TIME = 15_000L
    }
}
