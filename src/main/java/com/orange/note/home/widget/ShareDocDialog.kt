package com.orange.note.home.widget

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.util.AppInfo
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.DocAppModel
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File

class ShareDocDialog(ctx: Context, private val sharePath: String?) :
    Dialog(ctx, R.style.home_Dialog), BaseQuickAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Backing list handed to the adapter in initAdapter. The loaders clear and refill this same
     * list, and notifyDataSetChanged makes the grid redraw from it.
     */
    private val docApps = ArrayList<DocAppModel>()
    private lateinit var listView: RecyclerView
    private var printListener: OnClickPrintListener? = null

    /**
     * Compares the installed client's reported support level with a fixed minimum. onItemClick
     * shares a content Uri only when this is true and the SDK is at least N.
     */
    private fun supportsFileShare(iwxapi: IWXAPI): Boolean = iwxapi.wxAppSupportAPI >= 0x27000D00

    // 返回 true 表示可以直接使用 file:// Uri
    private fun relaxVmPolicy(): Boolean {
        // On R and later it changes nothing and returns false, so callers build a FileProvider
        // Uri. On 24 to 29 it installs an empty VmPolicy, which drops the file-Uri exposure check
        // so Uri.fromFile can be sent. Below 24 it returns true with no change. Any exception
        // returns false, which sends callers to the FileProvider path.
        return try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> false
                Build.VERSION.SDK_INT >= 24 -> {
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    true
                }
                else -> true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * On 24 to 29 this installs a detectAll policy after a relaxed one. On R and later, and below
     * 24, it does nothing, matching the cases where relaxVmPolicy changed nothing.
     */
    private fun resetVmPolicy() {
        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                }

                Build.VERSION.SDK_INT >= 24 -> {
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().build())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdapter(): BaseQuickAdapter<DocAppModel, BaseViewHolder> {
        return object :
            BaseQuickAdapter<DocAppModel, BaseViewHolder>(R.layout.home_share_doc_item, docApps) {
            /**
             * Binds only the name and icon. A null model leaves both views with null text and no
             * drawable instead of throwing.
             */
            override fun convert(helper: BaseViewHolder, model: DocAppModel?) {
                val appName = helper.getView<TextView>(R.id.app_name)
                val appIcon = helper.getView<ImageView>(R.id.app_icon)
                appName?.text = model?.appName
                appIcon?.setImageDrawable(model?.appIcon)
            }
        }
    }

    private fun initView() {
        // Bottom gravity, full width, wrap-content height and zero decor padding make the dialog
        // sit as a sheet across the bottom edge. The attributes only take effect once they are
        // assigned back to the window.
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT   //设置宽度
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = lp

        listView = findViewById(R.id.list)
        // Three columns, so for example five apps fill two rows of 3 and 2.
        listView.layoutManager = GridLayoutManager(context, 3)
        val adapter = initAdapter()
        listView.adapter = adapter
        // The dialog handles its own item clicks, so every selection goes through onItemClick.
        adapter.onItemClickListener = this
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The platform requires window features to be requested before content is set. initView
        // must come after setContentView because it looks up views in that layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.home_view_share_doc)
        initView()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cancel) {
            dismiss()
        }
    }

    // Every way the sheet closes (cancel view, back key, touch outside, item click) ends here,
    // so a policy relaxed by loadWordApps never outlives the dialog.
    override fun onStop() {
        super.onStop()
        resetVmPolicy()
    }

    fun setOnClickPrintListener(onClickPrintListener: OnClickPrintListener) {
        this.printListener = onClickPrintListener
    }

    interface OnClickPrintListener {
        fun onPrint()
    }

    fun loadWordApps() {
        // show runs onCreate on first use, which initializes listView before notifyDataSetChanged
        // below reads it.
        this.show()
        docApps.clear()
        val packages = AppSettings.getString("send.word.packages")
        // The policy choice is made once, and every intent built in this call shares the same uri.
        val relaxVmPolicy = relaxVmPolicy()
        val file = File(sharePath)
        val uri: Uri = if (!relaxVmPolicy) {
            FileProvider.getUriForFile(
                context,
                context.packageName + ".fileProvider",
                file
            )
        } else Uri.fromFile(file)

        // A setting of "a,b" yields "a" and "b", and packages that are not installed are skipped.
        // A null setting adds nothing and leads to the empty-list toast.
        packages?.split(",")?.forEach {
            if (AppInfo.isInstalled(context, it)) {
                val appName = AppInfo.getAppName(context, it)
                val appIcon = AppInfo.getAppIcon(context, it)
                // The model is created before the when block fills in the action, component and
                // data. A package with no matching branch keeps an intent that carries only these
                // flags.
                val resolveIntent = Intent().apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                resolveIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                resolveIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                val model =
                    DocAppModel(
                        it,
                        appName,
                        appIcon,
                        resolveIntent
                    )
                // Each known package gets an explicit component. The first sends the file as an
                // EXTRA_STREAM of a docx MIME type; the other two view it through setDataAndType
                // with a Word MIME type.
                when (it) {
                    "cn.wps.moffice_eng" -> { // WPS Office 意图
                        resolveIntent.action = Intent.ACTION_SEND
                        resolveIntent.component = ComponentName(
                            "cn.wps.moffice_eng",
                            "cn.wps.moffice.documentmanager.PreStartActivity3"
                        )
                        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        resolveIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                        resolveIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        resolveIntent.type =
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    }
                    "com.microsoft.office.word" -> { // Microsoft Word 意图
                        resolveIntent.action = Intent.ACTION_VIEW
                        resolveIntent.component = ComponentName(
                            "com.microsoft.office.word",
                            "com.microsoft.office.word.WordActivity"
                        )
                        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        resolveIntent.setDataAndType(uri, "application/msword")
                    }
                    "com.microsoft.office.officehub" -> { // Microsoft Word 意图
                        resolveIntent.action = Intent.ACTION_VIEW
                        resolveIntent.component = ComponentName(
                            "com.microsoft.office.officehub",
                            "com.microsoft.office.officemobile.OfficeMobileWordActivity"
                        )
                        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        resolveIntent.setDataAndType(uri, "application/msword")
                    }
                }
                docApps.add(model)
            }
        }
        if (docApps.isEmpty()) {
            ToastUtils.showMessage(context, "找不到相应的应用！目前支持 WPS Office / Microsoft Office 预览文档")
            // The policy may already be relaxed at this point, so it is reset here as well as in
            // onStop.
            resetVmPolicy()
            this.dismiss()
        } else {
            listView.adapter?.notifyDataSetChanged()
        }
    }

    fun loadChatApps() {
        this.show()
        docApps.clear()

        // These models carry no intent; onItemClick builds one for each package when it is
        // clicked.
        val packageNames = arrayOf("com.tencent.mm", "com.tencent.mobileqq")
        packageNames.forEach {
            if (AppInfo.isInstalled(context, it)) {
                val appName = AppInfo.getAppName(context, it)
                val appIcon = AppInfo.getAppIcon(context, it)
                val model = DocAppModel(it, appName, appIcon)
                docApps.add(model)
            }
        }
        // "com.tencent.mm_2" is not a real package but a marker that onItemClick recognizes for
        // the intent-based route. It reuses the real package's name with a suffix and its icon.
        if (AppInfo.isInstalled(context, "com.tencent.mm")) {
            docApps.add(
                DocAppModel(
                    "com.tencent.mm_2",
                    "${AppInfo.getAppName(context, "com.tencent.mm")}（方式2）",
                    AppInfo.getAppIcon(context, "com.tencent.mm")
                )
            )
        }
        if (AppInfo.isInstalled(context, "com.alibaba.android.rimet")) {
            docApps.add(
                DocAppModel(
                    "com.alibaba.android.rimet",
                    "${AppInfo.getAppName(context, "com.alibaba.android.rimet")}",
                    AppInfo.getAppIcon(context, "com.alibaba.android.rimet")
                )
            )
        }
        if (docApps.isEmpty()) {
            ToastUtils.showMessage(context, "找不到相应的应用！目前支持 微信 / QQ / 钉钉 发送到电脑")
            // No reset is needed here because loadChatApps never relaxes the policy.
            this.dismiss()
        } else {
            listView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Assumes the adapter data holds DocAppModel items; a null adapter or data makes the cast
        // throw.
        val app = adapter?.data?.get(position) as DocAppModel
        if (app.packageName == context.packageName) {
            // Reached when the setting list includes this app's own package.
            printListener?.onPrint()
        } else if (app.packageName == "com.tencent.mm") { // 微信
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
            val sourcePath = File(sharePath)
            val fileObject = WXFileObject()
            // The content Uri is used only when both conditions hold; otherwise the raw path
            // string is sent.
            if (supportsFileShare(api) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 系统版本 >= 24 且微信版本支持
                val toFileUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    sourcePath
                )
                // The Uri travels inside an SDK request rather than an Intent carrying grant
                // flags, so read access is granted to the receiving package directly.
                context.grantUriPermission(
                    "com.tencent.mm",
                    toFileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                fileObject.filePath = toFileUri.toString()
            } else {
                fileObject.filePath = sharePath
            }
            val msg = WXMediaMessage(fileObject)
            msg.title = sourcePath.name
            val req = SendMessageToWX.Req()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            // The time suffix gives each request a distinct transaction tag.
            req.transaction = "file" + System.currentTimeMillis()
            // The app is registered before sendReq, and the request targets a single chat session.
            api.registerApp("YOUR_WECHAT_APP_ID")
            api.sendReq(req)
        } else if (app.packageName == "com.tencent.mm_2") { // 微信 方式2 分享
            // Uses the same Uri choice as loadWordApps. A relaxed policy stays in place until
            // resetVmPolicy runs at the end of this method.
            val relaxVmPolicy = relaxVmPolicy()
            val file = File(sharePath)
            val uri: Uri = if (!relaxVmPolicy) {
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    file
                )
            } else Uri.fromFile(file)

            val intent = Intent(Intent.ACTION_SEND)
            intent.component = ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI"
            )
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "*/*"
            // Assigning flags replaces any flags already set, so it must come before the grant
            // flags are added.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The chooser wraps an explicit intent, so its target is fixed by the component set
            // above.
            context.startActivity(Intent.createChooser(intent, "分享到"))
        } else if (app.packageName == "com.tencent.mobileqq") { // QQ 分享
            val relaxVmPolicy = relaxVmPolicy()
            val file = File(sharePath)
            val uri: Uri = if (!relaxVmPolicy) {
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    file
                )
            } else Uri.fromFile(file)

            val intent = Intent(Intent.ACTION_SEND)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.component = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "*/*"
            // Same ordering as the earlier branch: the flag assignment first, then the grant flags
            // added on top of it.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, "分享到"))
        } else if (app.packageName == "com.alibaba.android.rimet") { // 钉钉 分享
            val relaxVmPolicy = relaxVmPolicy()
            val file = File(sharePath)
            val uri: Uri = if (!relaxVmPolicy) {
                FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    file
                )
            } else Uri.fromFile(file)

            val intent = Intent(Intent.ACTION_SEND)
            intent.component = ComponentName(
                "com.alibaba.android.rimet",
                "com.alibaba.android.rimet.biz.BokuiActivity"
            )
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "*/*"
            // Same ordering again for this package: the assignment runs before the grant flags so
            // they are not overwritten.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, "分享到"))
        } else {
            try {
                // The stored intent was built by loadWordApps. Models from loadChatApps never
                // reach here, because each of their package names has its own branch above.
                val intent = app.intent
                // Adding the flag here keeps any flags already on the stored Intent. A null
                // intent reaches startActivity, and the resulting exception is shown in the toast.
                if (context !is Activity && intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showMessage(context, "打开失败，错误原因：${e.message}")
            }
        }
        // Runs after every branch, including a failed start, so the policy is restored and the
        // sheet closes on each selection.
        resetVmPolicy()
        this.dismiss()
    }
}
