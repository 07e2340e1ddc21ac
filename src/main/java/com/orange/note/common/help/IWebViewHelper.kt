/*
 * Sets up a WebView for a hosting activity or fragment, routes its navigation, resource loading
 * and file-chooser requests, and records load failures in a local database. A host calls bind, or
 * attachFragment, which calls bind. This stores the host and its WebViewCallback, configures the
 * WebView's settings, installs a JS bridge and the WebView and Chrome clients, and then loads the
 * callback's URL unless the callback asks to defer. Picking an image goes through a dialog, then
 * through the host's onActivityResult, which must be forwarded here to answer the page's pending
 * chooser callback. The host calls release when done, which detaches and destroys the WebView and
 * drops the stored host references.
 */
package com.orange.note.common.help

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.R
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.db.entity.NetErrorLog
import com.orange.note.common.net.interceptor.WebCacheInterceptor
import com.orange.note.common.net.interceptor.WebResourceLoader
import com.orange.note.common.util.AppInfo
import com.orange.note.common.util.DeviceInfo
import com.orange.note.common.util.DialogUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.GalleryUtils
import com.orange.note.common.util.NetworkUtils
import com.orange.note.common.util.TimeUtils
import com.orange.note.jsbridge.WebViewJSBridge
import com.orange.note.share.ShareManager
import com.tencent.bugly.crashreport.CrashReport
import com.elvishew.xlog.XLog
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File

/**
 * @description webview封装类
 */
class IWebViewHelper {

    /**
     * Host references set by bind and attachFragment and cleared in release. They are used to
     * start activities, show dialogs and register log subscriptions.
     */
    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var webView: WebView? = null
    private var jsBridge: WebViewJSBridge? = null
    private var webViewCallback: WebViewCallback? = null
    /**
     * Chooser callback for multiple URIs from onShowFileChooser. The single-URI filePathCallback
     * below comes from the openFileChooser variants. Both are answered and reset after each result
     * or cancel.
     */
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Absolute path of the file the camera is asked to write to. It is set before the camera
     * starts and read, then cleared, in onActivityResult.
     */
    private var cameraImagePath: String? = null

    /**
     * Request code of opening the picture album
     *
     * 打开相册的request code
     */
    private val fileChooserRequestCode = 145
    /**
     * Request code of opening the camera
     *
     * 打开相机的request code
     */
    private val cameraRequestCode = 146

    /**
     * Supplies the WebView and its URL to the helper and receives page events. The default bodies
     * let hosts implement only what they need.
     */
    interface WebViewCallback {

        /**
         * Get the webView instance
         *
         * 获取webView实例
         */
        fun getWebView():WebView

        /**
         * Get the url the webView loads
         *
         *
         * 获取webView的加载地址
         */
        fun getWebViewUrl():String

        /**
         * Callback onReceivedTitle to webViewClient
         *
         * 回调webViewClient的onReceivedTitle
         */
        fun onReceivedTitle(title:String?){}

        /**
         * WebViewClient's shouldOverrideUrlLoading callback
         *
         * webViewClient的shouldOverrideUrlLoading的回调
         */
        fun isOverrideUrlLoading(view: WebView?, url: String?):Boolean{return false}

        /**
         * Whether to perform a full load initiation, you can defer the load through this method under certain conditions
         *
         * 是否执行完全加载的发起，可以通过该方法在特定条件下延迟加载
         */
        fun needLoadNow():Boolean{return true}

        /** WebViewClient's onPageFinished callback: the page has loaded. */
        fun onPageFinished(view: WebView?, url: String?){}
    }
    private val tag = IWebViewHelper::class.java.simpleName
    /**
     * Name the bridge is registered under in bind. release removes the interface by the same name,
     * so the two must stay equal.
     */
    private val jsBridgeName = "chengguoAndroidJSBridge"


    /**
     * Parsing LocalWebViewUrl
     */
    private fun resolveWebViewUrl(): String {

        // 获取Activity的数据
        val url = webViewCallback?.getWebViewUrl() ?: ""
        // Returns an empty string when there is no callback or its URL is empty. loadInitialUrl
        // treats that result as an error and shows a dialog instead of loading.
        var newUrl = ""

        XLog.tag(tag).d("base web activity url is = $url")
        if (!TextUtils.isEmpty(url)) {
            newUrl = url
        } else {
            XLog.tag(tag).d("base web activity url is null or empty")
        }

        return newUrl
    }


    private fun saveNetErrorLog(failingUrl:String?,error:String?) {
        // Builds a NetErrorLog from device, version, location, time and network details, and
        // inserts it through the DAO. observeOn moves both the map and the insert onto the io
        // scheduler, off the WebView callback thread. Failures are reported to CrashReport and
        // logged, not rethrown.
        val disposable= Observable.just(failingUrl)
            .observeOn(Schedulers.io())
            .map {
                val netErrorLog = NetErrorLog()
                netErrorLog.type = "webview"
                netErrorLog.device = DeviceInfo.getModel()
                netErrorLog.osVersion = DeviceInfo.getOsVersion()
                netErrorLog.appVersion = DeviceInfo.getTrimmedVersionName()
                netErrorLog.location = AppSettings.getString("province")
                netErrorLog.time = TimeUtils.getCurrentTime()
                netErrorLog.networkStatus = NetworkUtils.getNetworkType(BaseApp.getInstance())
                netErrorLog.value = failingUrl
                netErrorLog.remark = error

                return@map netErrorLog
            }
            .doOnNext {
                val daoSession = BaseApp.getInstance().getDaoSession()
                daoSession.netErrorLogDao.insert(it)
            }
            .subscribe(object : Subscriber<NetErrorLog>() {
                override fun onError(e: Throwable) {
                    CrashReport.postCatchedException(e)
                    XLog.tag(tag).e("", e)
                }

                override fun onNext(item: NetErrorLog?) {

                }

                override fun onCompleted() {

                }

            })
        // Registers the subscription with a BaseActivity or BaseFragment host so it is tied to
        // that host's lifecycle. A host of another type gets no registration.
        if (activity is BaseActivity) {
            (activity as BaseActivity).addSubscription2(disposable)
        }
        if (fragment is BaseFragment) {
            (fragment as BaseFragment).addSubscription(disposable)
        }
    }

    fun bind(activity: Activity , observer:WebViewCallback){
        // Any exception during setup is only printed. Setup can therefore stop partway without the
        // caller being told.
        try {

            this.activity = activity
            this.webViewCallback = observer
            this.webView = observer.getWebView()

            this.webView?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val cookieManager = CookieManager.getInstance()
                    // Lets pages in this WebView set and read third-party cookies on Lollipop and
                    // later.
                    cookieManager.setAcceptThirdPartyCookies(this, true)
                }
                val webSettings = this.settings
                // 设置缓存路径
                webSettings.setAppCachePath(activity.cacheDir.absolutePath)
                //设置缓存
                webSettings.setAppCacheEnabled(true)
                // 设置支持DataBase
                webSettings.databasePath = activity.getDir("databases", Context.MODE_PRIVATE).absolutePath
                webSettings.setDatabaseEnabled(true)
                webSettings.javaScriptEnabled = true
                webSettings.loadWithOverviewMode = true
                webSettings.useWideViewPort = true
                webSettings.cacheMode = WebSettings.LOAD_DEFAULT
                webSettings.domStorageEnabled = true
                // File access, and file-URL access to other origins, are turned off.
                // Content-provider access stays on.
                webSettings.allowFileAccess = false
                webSettings.allowContentAccess = true
                webSettings.textZoom = 100
                webSettings.allowUniversalAccessFromFileURLs = false
                webSettings.allowFileAccessFromFileURLs = false
                webSettings.savePassword = false

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compatibility mode lets an HTTPS page load some HTTP subresources, such as
                    // images.
                    webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val isDev = AppInfo.isDebuggable(this.context)
                    if (isDev) {
                        // Remote debugging of web contents is enabled only when the app is
                        // debuggable.
                        WebView.setWebContentsDebuggingEnabled(true)
                    }
                }

                val userAgentString = webSettings.userAgentString

                // Appends an app marker and the trimmed version name to the default user agent, so
                // pages can detect the app and its version.
                webSettings.userAgentString = "$userAgentString APP HD/91chengguo-Android APPVersion/${DeviceInfo.getTrimmedVersionName()}"

                // The bridge is created before the clients are installed, because
                // shouldOverrideUrlLoading looks up bridges through it.
                this@IWebViewHelper.jsBridge = WebViewJSBridge(activity ,this@IWebViewHelper.getWebView2())
                this@IWebViewHelper.jsBridge!!.addJsInterface(this@IWebViewHelper.getWebView2() , jsBridgeName)

                this.webViewClient = object :WebViewClient(){

                    // Newer error callback. The failing URL comes from the request, and the code
                    // and description are stored as the log remark.
                    @TargetApi(Build.VERSION_CODES.M)
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)

                        XLog.tag(this@IWebViewHelper.tag).d("on received error, error code = ${error?.errorCode}, description = ${error?.description}")

                        val errorDes = "errorCode=${error?.errorCode}, description=${error?.description}"

                        val url = request?.url?.toString()

                        saveNetErrorLog(url, errorDes)
                    }

                    // Logs HTTP error responses. On Lollipop and later the status code and reason
                    // phrase, with the request URL, go into the log. Otherwise a fixed message and
                    // the WebView's current URL are used.
                    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                        super.onReceivedHttpError(view, request, errorResponse)

                        XLog.tag(this@IWebViewHelper.tag).d("on received http error")
                        var error = "on received http error"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            error = "errorCode=${errorResponse?.statusCode}, reasonPhrase=${errorResponse?.reasonPhrase}"
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            saveNetErrorLog(request?.url?.toString(), error)
                        } else {
                            saveNetErrorLog(this@apply.url, error)
                        }
                    }

                    // Keeps the default SSL handling from the super call, which cancels the load,
                    // and only records the error text with the current URL.
                    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                        super.onReceivedSslError(view, handler, error)
                        XLog.tag(this@IWebViewHelper.tag).d("on received ssl error")
                        saveNetErrorLog(this@apply.url, error.toString())
                    }

                    // Tries local sources in order. Image URLs are served from WebResourceLoader
                    // if it has them, then server URLs go to WebCacheInterceptor. Anything still
                    // unanswered falls back to normal network loading. For example, an image URL
                    // that is not stored locally and is not a server URL reaches the super call.
                    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

                        val url: String = request?.url?.toString() ?: ""
                        if (WebResourceLoader.isImageUrl(url)) {
                            val response = WebResourceLoader.loadLocalResource(url)
                            if (response != null) {
                                return response
                            }
                        }
                        if (WebCacheInterceptor.getInstance().isServerUrl(url)) {
                            val response = WebCacheInterceptor.getInstance().shouldInterceptRequest(request)
                            if (response != null) {
                                return response
                            }
                        }
                        return super.shouldInterceptRequest(view, request)
                    }

                    // Two custom schemes are handled here, and everything else is decided by the
                    // host's isOverrideUrlLoading.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (url != null) {
                            if (url.startsWith("native-server")) {
                                val uri = Uri.parse(url)
                                val path = uri.path
                                if (TextUtils.isEmpty(path)) {
                                    XLog.tag(this@IWebViewHelper.tag).d("the path of native-server url is empty, url = $url")
                                    return observer.isOverrideUrlLoading(view, url)
                                }
                                val bridgeName = path?.substring(1)
                                val javaScriptInterface = bridgeName?.let { this@IWebViewHelper.jsBridge?.getOrCreateBridge(it) }
                                if (javaScriptInterface != null) {
                                    val data = uri.getQueryParameter("d")
                                    val callbackId = uri.getQueryParameter("cb")

                                    javaScriptInterface.onActionEvent(this@IWebViewHelper.activity ,this@IWebViewHelper.getWebView2() , data , callbackId)

                                    // Returning true consumes the navigation, so the WebView does
                                    // not try to load the custom URL. If no bridge is found,
                                    // control falls through to the host callback.
                                    return true
                                }
                            } else if (url.startsWith("js-event://")) {
                                this@apply.loadUrl("javascript:window.LeixunJSBridge.pullMQ()")
                                return true
                            }
                        }

                        return observer.isOverrideUrlLoading(view, url)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // The host's onPageFinished runs after the default handling.
                        observer.onPageFinished(view, url)
                    }

                    // Older error callback. It gives the failing URL directly and is logged the
                    // same way as the newer variant.
                    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        XLog.tag(this@IWebViewHelper.tag).d("on received error, error code = $errorCode, description = $description, failingUrl = $failingUrl")

                        val errorDes = "errorCode=$errorCode, description=$description"

                        saveNetErrorLog(failingUrl, errorDes)
                    }

                }

                this.webChromeClient = object :WebChromeClient(){
                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        //webView上不显示加载进度条
                    }
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        super.onReceivedTitle(view, title)
                        if (view?.url?.contains(title ?: "") != true) {
                            observer.onReceivedTitle(title)
                        }
                    }

                    // Returning true tells the WebView that the app will answer filePathCallback
                    // itself, which happens in onActivityResult or on dialog cancel.
                    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                        this@IWebViewHelper.filePathCallbacks = filePathCallback
                        showImageSourceDialog()
                        return true
                    }

                    // Kept for WebViews that call these methods instead of onShowFileChooser
                    @Keep
                    override fun openFileChooser(filePathCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                        // Stores the single-URI callback. onActivityResult uses it only when no
                        // multi-URI callback is pending.
                        this@IWebViewHelper.filePathCallback = filePathCallback
                        showImageSourceDialog()
                    }

                    @Keep
                    fun openFileChooser(filePathCallback: ValueCallback<Uri>?, acceptType: String?) {
                        this@IWebViewHelper.filePathCallback = filePathCallback
                        showImageSourceDialog()
                    }

                    @Keep
                    fun openFileChooser(valueCallback: ValueCallback<Uri>?) {
                        this@IWebViewHelper.filePathCallback = valueCallback
                        showImageSourceDialog()
                    }
                }

                // When the host defers loading, it must call loadInitialUrl itself later.
                if (observer.needLoadNow()) {
                    this@IWebViewHelper.loadInitialUrl()
                }
            }

        } catch (e: Exception) {
            // Errors thrown anywhere in setup end up here.
            e.printStackTrace()
        }
    }

    /**
     * Attach fragment to activity
     *
     * 将 fragment 贴附到 activity
     *
     * @param fragment webView attached page
     *
     * webView贴附的页面
     *
     * @param observer webView listening callback
     *
     * webView监听回调
     *
     */
    fun attachFragment(fragment: Fragment , observer:WebViewCallback){
        // The fragment is stored before bind, so saveNetErrorLog can register subscriptions with
        // it. requireActivity throws if the fragment is not attached.
        this.fragment = fragment
        val activity = fragment.requireActivity()
        bind(activity ,observer)
    }


    /**
     * 调用JS方法
     *
     * @param methodName js方法名
     * @param msgId 消息ID
     * @param obj 请求数据
     */
    fun dispatchToJs(methodName: String ,msgId: String? , obj: JSONObject){

        // Posting runs the call on the WebView's UI thread. For example, methodName native2H5,
        // msgId 42 and obj {"a":1} produce a javascript: URL calling native2H5("42",{"a":1}) on
        // the page's bridge object. A null msgId is formatted as the text null inside the quotes.
        webView?.post {
            // The field is read again when the posted block runs. A WebView that has become null
            // by then is skipped by the safe call below.
            webView.let {

                val jsCode = String.format("javascript:window.LeixunJSBridge.$methodName(\"%s\",%s)",
                    msgId,
                    obj.toString())

                // 主动调用js 只用LoadUrl
                it?.loadUrl(jsCode)
            }
        }
    }

    /**
     * Sends a message to the page through its native2H5 function.
     */
    fun sendNativeEvent(msgId: String?, obj: JSONObject) {
        dispatchToJs("native2H5", msgId, obj)
    }

    /**
     * Handle the back logic of the webview
     *
     * @return false if the webView went back, otherwise true
     *
     * 处理webView的返回逻辑
     *
     * @return webView已返回上一页时为false，否则为true
     */
    fun goBackIfPossible(): Boolean {
        // The return value is inverted. The result is false when the WebView went back a page, and
        // true when the host should handle back itself, including when there is no WebView or an
        // exception was thrown.
        try {
            webView?.apply {
                if (this.canGoBack()) {
                    this.goBack()
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true

    }

    /**
     * Unbind webView
     *
     * 解绑webView
     */
    fun release(){
        try {
            // The WebView is removed from its parent before its interfaces and children are
            // cleared and it is destroyed.
            val parent = webView?.parent as ViewGroup?
             if (parent != null){
                 parent.removeView(webView)
             }

            jsBridge?.apply {
                this.release()
            }
            // Releases the share manager's state for this activity before the activity reference
            // is cleared.
            ShareManager.getInstance().release2(this@IWebViewHelper.activity)
            webView?.removeJavascriptInterface(jsBridgeName)
            webView?.removeAllViews()
            webView?.destroy()

            // The host references are cleared, but the webView field still holds the destroyed
            // view.
            fragment = null
            activity = null
            webViewCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Item 0 launches the camera, and any other item opens the gallery. Cancelling answers both
     * pending callbacks with null and clears them, so the page's chooser is not left waiting.
     */
    private fun showImageSourceDialog(){
        activity?.apply {
            AlertDialog.Builder(this)
                .setItems(arrayOf("相机拍照", "从相册中选择图片")) { _, which ->
                    if (which == 0) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The target file is created and its path kept before launch, because the
                        // camera writes to that file and onActivityResult rebuilds the URI from
                        // the path.
                        val imageFile = FileUtils.newImageFile()
                        cameraImagePath = imageFile.absolutePath
                        var imageUri: Uri
                        // On Android 7.0 and later, the FileProvider authority used here, the
                        // package name plus .fileProvider, must match a provider the app declares.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 从Android 7.0开始，直接使用本地真实路径的Uri被认为是不安全的，会抛出FileUriExposedException异常
                            // 因此，这里选择使用FileProvider的方式来获取Uri
                            imageUri = FileProvider.getUriForFile(this, packageName + ".fileProvider", imageFile)
                        } else {
                            imageUri = Uri.fromFile(imageFile)
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        // 设置要读取的文件URI信息
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The result reaches this helper only if the host forwards its
                        // onActivityResult here.
                        startActivityForResult(intent, cameraRequestCode)
                        return@setItems
                    }
                    // The gallery result returns with fileChooserRequestCode.
                    GalleryUtils.openGallery(this, fileChooserRequestCode)
                    return@setItems
                }
                .setOnCancelListener {
                    filePathCallbacks?.onReceiveValue(null)
                    filePathCallback?.onReceiveValue(null)
                    filePathCallbacks = null
                    filePathCallback = null
                }
                .create().show()
        }
    }

    /**
     * Returns the current WebView reference, which is null before bind and after setWebView(null).
     */
    fun getWebView2(): WebView? {
        return webView
    }

    /**
     * Watching for secondary return results
     *
     * 监听二次返回结果
     *
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than the two used here are ignored, so hosts can forward all
        // results.
        when (requestCode) {
            fileChooserRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // When a multi-URI callback is pending, its call returns Unit, which is
                    // non-null, so the elvis branch is skipped. The single-URI callback is used
                    // only when no multi-URI callback exists.
                    val uri = data.data
                    // 将Uri以数组形式返回(在选择多张图片时是多个Uri，这里因为是单选，所以只有一个Uri)
                    filePathCallbacks?.onReceiveValue(arrayOf(uri))
                            ?: filePathCallback?.onReceiveValue(uri)
                } else {
                    // A cancelled or empty pick still answers whichever callback is pending, with
                    // a URI parsed from an empty string.
                    filePathCallbacks?.onReceiveValue(arrayOf(Uri.parse("")))
                            ?: filePathCallback?.onReceiveValue(Uri.parse(""))
                }
                // Both callbacks are cleared so a later result cannot answer a stale chooser.
                filePathCallbacks = null
                filePathCallback = null
                return
            }
            cameraRequestCode -> {
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(cameraImagePath)) {
                    // cameraImagePath 是拍照前保存的图片路径
                    val uri = Uri.fromFile(File(cameraImagePath!!))

                    // 将Uri以数组形式返回
                   filePathCallbacks?.onReceiveValue(arrayOf(uri))
                            ?: filePathCallback?.onReceiveValue(uri)
                } else {
                    filePathCallbacks?.onReceiveValue(arrayOf(Uri.parse("")))
                            ?: filePathCallback?.onReceiveValue(Uri.parse(""))
                }
                filePathCallbacks = null
                filePathCallback = null
                // The path is cleared so a later camera result without a new capture falls into
                // the else branch.
                cameraImagePath = null
            }
            else -> {
            }
        }
    }


    /**
     * Start loading the domain name
     *
     * 开始加载域名
     */
    fun loadInitialUrl() {
        // 获取webView请求的url
        val webViewUrl = resolveWebViewUrl()
        // A non-empty URL is loaded into the bound WebView. An empty one shows an error dialog on
        // the activity, if there is one.
        if (!TextUtils.isEmpty(webViewUrl)) {
            webView?.apply {
                this.loadUrl(webViewUrl)
            }
        } else {
            activity?.apply {
                val title = "错误：url为空"
                // The dialog has only a confirm button, with no click action attached.
                DialogUtils.createPositiveDialog(this , title , this.resources.getString(R.string.common_ok) , null)
            }
        }
    }

    /**
     * Set the webview
     *
     * 设置webview
     */
    fun setWebView(webView:WebView?){
        // Only the reference is replaced. The settings, bridge and clients installed by bind are
        // not applied to the new WebView.
        this.webView = webView
    }

}
