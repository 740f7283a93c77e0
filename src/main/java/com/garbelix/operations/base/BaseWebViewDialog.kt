/*
 * Hosts a web page in a full-screen dialog: it configures the WebView, drives its progress, error,
 * back and homepage header controls, and carries page JavaScript requests back into the dialog.
 * onCreate fixes the setup order: layout direction, content view, cutout and system-bar flags,
 * top-bar height and common headers, then init (views, settings, clients, theme and the subclass's
 * load), then the JavaScript handler, keyboard listener and event subscriptions. Subclasses supply
 * load, reLoad and homepage, and override canGoBack to choose whether back goes to the page's
 * JavaScript handler or to WebView history. The needClearHistory flag is shared state: homepage
 * and reload clicks set it, and the next history update consumes it.
 */
package com.garbelix.operations.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.garbelix.sdk.i18n.GPCI18NHelper as I18NHelper
import com.garbelix.sdk.i18n.GPCI18NItem as I18NItem
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.OperationsSDKApplication
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.AndroidBug5497Workaround
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardUtils
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.NotchScreenUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.generateByWebUA
import com.garbelix.operations.utils.saveCookie
import com.garbelix.photoselector.base.BaseDialog
import com.garbelix.photoselector.util.ImageLoaderHelper
import com.garbelix.tsh.base.TSHybridDialogSingleton

import org.json.JSONObject

import java.util.HashMap

/**
 * WebView基类
 */
abstract class BaseWebViewDialog : BaseDialog, View.OnClickListener, IJavaScriptOperationListener, EventHub.OnEventListener {
    /**
     * Activity used for runOnUiThread, the JavaScript handler, keyboard tracking and notch checks;
     * it must be set through setHostActivity before onCreate, because initJsHandler dereferences
     * it with !!.
     */
    var host: Activity? = null
    var progress: ProgressBar? = null
    var webView: WebView? = null

    /**
     * Created by initJsHandler after init has finished, so it is still null while init runs and
     * calls load.
     */
    var jsHandler : JavaScriptHandlerImpl? = null

    var errorView: RelativeLayout? = null

    var reloadOp: Button? = null
    var back: View? = null
    var close: View? = null
    open var homepage: View? = null
    var titleView: TextView? = null
    var loadingView: View? = null
    /**
     * Updated to the URL of each page whose loading finishes.
     */
    var currentURL: String? = null

    var tvLoadErrorTip: TextView? = null
    /**
     * One-shot flag: when set, the next doUpdateVisitedHistory clears the back stack and resets it
     * to false.
     */
    open var needClearHistory = false

    /**
     * setCommonHeader fills this in onCreate before init runs, so it is ready by the time load is
     * called.
     */
    val commonHeaders = HashMap<String, String>()

    var keyboardUtils: KeyboardUtils? = null//键盘监听辅助类

    /**
     * The single-context constructor applies the FullScreen dialog style.
     */
    constructor(context: Context) : super(context, R.style.FullScreen)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable,
            cancelListener)

    /**
     * Read only by initializeViewsTheme, which runs inside init, so setConfig must come before
     * onCreate to take effect; any null field falls back to a built-in default.
     */
    private var config: Config? = null

    /**
     * Looks up the header and error views, applies WebView settings and clients, themes the header
     * and ends with the subclass's load; every view lookup tolerates a missing id except the
     * WebView, whose absence stops setup early.
     */
    open fun init() {
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)
        errorView = findViewById(R.id.rl_load_error)
        // The error view stays hidden until a main-frame load fails and showErrorView runs.
        if (errorView != null) errorView!!.visibility = View.GONE

        reloadOp = findViewById(R.id.bt_reload)
        reloadOp?.apply {
            text = I18NHelper.getString("ops_a_reload")
        }
        reloadOp?.setOnClickListener(this)

        close = findViewById(R.id.iv_close)
        close?.setOnClickListener(this)

        back = findViewById(R.id.iv_back_content)
        back?.setOnClickListener(this)
        // INVISIBLE rather than GONE keeps the header layout stable until a finished page reports
        // that it has history.
        back?.visibility = View.INVISIBLE

        homepage = findViewById(R.id.iv_homepage)
        homepage?.setOnClickListener(this)
        homepage?.visibility = View.GONE

        loadingView = findViewById(R.id.rl_loading)
        titleView = findViewById(R.id.tv_title)

        tvLoadErrorTip = findViewById(R.id.tv_load_error_tip)
        tvLoadErrorTip?.apply {
            text = I18NHelper.getString("ops_a_load_failed")
        }

        //设置默认RTL UI
        initRTLUI()

        // Without a WebView in the layout, settings, clients, theme and load are all skipped.
        if (webView == null) return

        ImageLoaderHelper.initImageLoader(context) // 初始化 ImageLoader
        AndroidBug5497Workaround.assistDialog(this)

        webView!!.settings.apply {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // An HTTPS page will not load HTTP subresources.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            savePassword = false
            domStorageEnabled = true
            saveFormData = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            // The custom agent is built from the WebView's own default string, so the platform's
            // part is kept.
            userAgentString = generateByWebUA(this@BaseWebViewDialog.context, userAgentString)
        }

        webView?.webViewClient = object : WebViewClient() {
            // 调试模式下为页面URL追加debug参数
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.d(TAG, "SDK_INT:${Build.VERSION.SDK_INT}")
                LogUtils.d(TAG, "shouldOverrideUrlLoading url:$url")
                // In release builds the default handling applies, so the WebView loads the URL
                // itself.
                if (!OperationsSDKApplication.isDebug()){
                    return super.shouldOverrideUrlLoading(view, url)
                }

                // In debug builds a URL such as page?a=1 is cancelled and reloaded as
                // page?a=1&debug=1; on that second pass debug is present and the call falls
                // through, so the rewrite happens only once per navigation.
                val uri = Uri.parse(url)
                val debug = uri.getQueryParameter("debug")
                if (debug.isNullOrEmpty()) {
                    val preDebugUrl = uri.buildUpon().appendQueryParameter("debug", "1").build()
                    LogUtils.d(TAG, "shouldOverrideUrlLoading debug url:$preDebugUrl")
                    view?.loadUrl(preDebugUrl.toString())
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // On Lollipop and later only main-frame failures switch to the error view, and a
                // failing image or script is ignored; on older versions every reported error does.
                // Loading about:blank replaces the WebView's built-in error page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame) {
                        // 表明 ,在加载网页失败，加此显示错误界面
                        view.loadUrl("about:blank")
                        // 避免出现默认的错误界面
                        showErrorView()
                    }
                } else {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.i(TAG, "onPageFinished url:$url")
                currentURL = url
                LogUtils.i(TAG, "MODEL:" + Build.MODEL)
                LogUtils.i(TAG, "MANUFACTURER:" + Build.MANUFACTURER)
                //每次webview访问站内页面获取并保存cookie,
                val cookieStr = CookieManager.getInstance().getCookie(url)
                cookieStr?.apply {
                    val appContext = this@BaseWebViewDialog.context.applicationContext
                    //保存每次webview访问站内页面返回的cookie
                    saveCookie(appContext, TSH_SESSION, cookieStr)
                    LogUtils.i(TAG, "cookie saved")
                }
                        ?: LogUtils.w(TAG, "cookie is null,please check it.")

                // The back button's visibility and click listener follow the WebView history, and
                // the listener is removed whenever there is nothing to go back to.
                view?.let {
                    if (it.canGoBack()) {
                        LogUtils.i(TAG, "it.canGoBack()")
                        onSetBackHidden(false)
                        this@BaseWebViewDialog.back?.setOnClickListener(this@BaseWebViewDialog)
                    } else {
                        LogUtils.i(TAG, "!it.canGoBack()")
                        onSetBackHidden(true)
                        this@BaseWebViewDialog.back?.setOnClickListener(null)
                    }
                }
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Runs after the new page's history entry is recorded, so clearing here leaves the
                // homepage or reloaded page as the only entry; the flag is reset first so only
                // that one update clears.
                if (needClearHistory) {
                    LogUtils.i(TAG, "doUpdateVisitedHistory clearHistory")
                    needClearHistory = false
                    webView?.clearHistory()
                }
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar hides; any lower value shows it again and sets its level, so a
                // fresh load at 10 makes it reappear.
                if (newProgress == 100) {
                    progress?.visibility = View.GONE//加载完网页进度条消失
                } else {
                    if (progress?.visibility == View.GONE) {//开始加载网页时显示进度条
                        progress?.visibility = View.VISIBLE
                    }
                    progress?.progress = newProgress//设置进度值
                }
                super.onProgressChanged(view, newProgress)
            }
        }

        //设置主题
        initializeViewsTheme()

        load()
    }

    /**
     * The !! lookups require the layout to contain the back, close, header and top-bar views, and
     * Color.parseColor throws on a malformed headerBackgroundColor, because this path has no
     * try/catch.
     */
    fun initializeViewsTheme() {
        val ivBack = findViewById<ImageView>(R.id.iv_back_content)!!
        val backImageResId = config?.backBtnBackground ?: R.drawable.ops_a_icon_back
        ivBack.setImageResource(backImageResId)

        val ivClose = findViewById<ImageView>(R.id.iv_close)!!
        val closeImageResId = config?.exitBtnBackground ?: R.drawable.ops_a_icon_back_to_game
        ivClose.setImageResource(closeImageResId)

        val headerLayout = findViewById<RelativeLayout>(R.id.rl_header)!!
        val headerColor = config?.headerBackgroundColor ?: "#333333"
        headerLayout.setBackgroundColor(Color.parseColor(headerColor))

        val topBar = findViewById<View>(R.id.view_top_bar)!!
        topBar.setBackgroundColor(Color.parseColor(headerColor))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // rippleDrawable 在Android L之后才处理Ripple
           ivBack.background = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100)
           ivClose.background = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100)
           // Layer 0 of the ripple is cast to GradientDrawable and recolored to the header color,
           // so the reload button matches the header.
           val rippleDrawable = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray) as RippleDrawable
           if (rippleDrawable.numberOfLayers > 0){
               val shapeDrawable = rippleDrawable.getDrawable(0) as GradientDrawable
               shapeDrawable.color = ColorStateList.valueOf(Color.parseColor(headerColor))
           }
           reloadOp?.background = rippleDrawable
        }else {
            // Before Lollipop, selector images replace the icons and the reload button gets a flat
            // header-colored background.
            ivBack.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ops_a_selector_webview_back_bg))
            ivClose.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ops_a_selector_webview_close_bg))
            reloadOp?.setBackgroundColor(Color.parseColor(headerColor))
        }
    }

    /**
     * 处理返回操作
     */
    override fun handleOnBackPressed(): Boolean {
        if (webView?.canGoBack() == true) {
            if (!canGoBack()) {
                webView?.goBack()
                return true
            }
            onPreBack()
            return true
        }
        return false
    }

    /**
     * True means back presses go to the page's JavaScript handler instead of WebView history.
     */
    open fun canGoBack() = true

    /**
     * 处理关闭操作
     */
    open fun handleClose() {
        // onPreClose runs before dismiss so the handler and upload state are cleared while the
        // dialog is still alive.
        onPreClose()
        dismiss()
    }

    /**
     * JavaScriptHandler
     */
    open fun initJsHandler() {
        // Requires host and webView to be non-null, so it must follow init and setHostActivity;
        // the handler is exposed to the page as soon as it is built.
        jsHandler = JavaScriptHandlerImpl(host!!, webView!!, this,RunningTimeConfiguration.getInstance().isIntentModel).also {
            registerJavaScriptHandler(it)
        }
    }

    fun initKeyboard() {
        // Keyboard visibility and height are forwarded to the JavaScript handler, which does
        // nothing while it is still null.
        keyboardUtils = KeyboardUtils(host).apply {
            addOnSoftKeyBoardVisibleListener(object : KeyboardUtils.KeyboardListener {
                override fun onKeyboardVisible(visible: Boolean, height: Int) {
                    jsHandler?.onKeyboardVisible(visible, height)
                }
            })
        }
    }

    /**
     * Separate checks rather than else-if; each clickable view matches at most one branch.
     */
    override fun onClick(v: View?) {
        if (v == close) {
            handleClose()
        }

        if (v == back) {
            LogUtils.d(TAG, "v == back")
            // Same routing as the system back key: page handler when canGoBack is true, native
            // history otherwise.
            if (canGoBack()) {
                onPreBack()
            } else {
                webView?.goBack()
            }
        }

        if (v == homepage) {
            LogUtils.d(TAG, "v == homepage")
            // The flag is set before homepage() starts navigating so that the resulting history
            // update wipes the back stack.
            needClearHistory = true
            onSetHomePageHidden(true)
            homepage()
        }

        if (v == reloadOp) {
            needClearHistory = true
            reLoad()
        }
    }

    abstract fun reLoad()

    abstract fun load()

    abstract fun homepage()

    /**
     * Always returns true. A notification payload is passed through JSONObject.quote so it reaches
     * confirmNewReply as one JavaScript string literal, escaped quotes included; a null payload
     * arrives as the text null. A panel-close event closes this dialog only when its payload
     * equals getModuleName().
     */
    override fun onReceive(event: String, payload: String?): Boolean {
        LogUtils.d(TAG, "onReceive Event:$event")
        if ("ACTION_TSH_NOTIFICATION" == event) {
            host?.apply {
                runOnUiThread {
                    //工单有新的回复的时候对于websocket的通知做处理
                    webView?.loadUrl("javascript:confirmNewReply(${JSONObject.quote(payload.toString())})")
                }
            }
            return true
        }

        if ("ACTION_PANEL_CLOSE" == event && getModuleName() == payload) {
            host?.apply {
                runOnUiThread {
                    onCloseView()
                }
            }
        }

        return true
    }

    /**
     * Mirrors handleOnBackPressed for the dialog's own back key, and falls back to the default
     * dialog behavior when the WebView has no history.
     */
    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            if (!canGoBack()) {
                webView?.goBack()
            } else {
                onPreBack()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hands the back step to the page through the JavaScript handler, which decides how to
     * navigate.
     */
    open fun onPreBack() {
        LogUtils.d(TAG, "onPreBack")
        jsHandler?.goBack()
    }

    /**
     * 关闭前，回收资源
     */
    open fun onPreClose() {
        // 关闭聊天室前，清空聊天列表缓存
        jsHandler?.clearChatList()
        //关闭WebView前，清空UploadFileManager中的文件列表
        UploadFileManager.sharedInstance().clear()
        jsHandler?.onClose()
        // 发送WebView 关闭事件
        EventHub.postEvent("ACTION_MODULE_PRE_CLOSE", getModuleName())
    }

    /**
     * Posts to the UI thread because handleClose dismisses the dialog; nothing happens while host
     * is null.
     */
    override fun onCloseView() {
        LogUtils.i(TAG, "onCloseView")
        host?.runOnUiThread {
            handleClose()
        }
    }

    override fun onSetTitle(title: String?) {
        host?.runOnUiThread {
            title?.let {
                titleView?.text = title
            }
        }
    }

    /**
     * Only ever hides the bar, at 0 or at 100 and above; a value such as 50 updates the level
     * without showing the bar.
     */
    override fun onProgress(progress: Int) {
        host?.runOnUiThread {
            this.progress?.progress = progress
            if (progress == 0 || progress >= 100) {
                this.progress?.visibility = View.GONE
            }
        }
    }

    /**
     * Header and top bar are set in separate try blocks, and a malformed color string is logged
     * and leaves that view unchanged.
     */
    override fun onSetNavBarBackGround(color: String?) {
        host?.runOnUiThread {
            color?.let {
                val headerLayout = findViewById<RelativeLayout>(R.id.rl_header)!!
                try {
                    headerLayout.setBackgroundColor(Color.parseColor(it))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }

                val topBar = findViewById<View>(R.id.view_top_bar)!!
                try {
                    topBar.setBackgroundColor(Color.parseColor(it))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }
    }

    /**
     * Ignored below Lollipop; a malformed color returns before either button background changes.
     */
    override fun onSetRippleColor(color: String?) {
        host?.runOnUiThread {
            color?.let {
                // 只对 Android L 及 L 以上系统进行Ripple Color 配置
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return@runOnUiThread
                val ivBack = findViewById<ImageView>(R.id.iv_back_content)
                val ivClose = findViewById<ImageView>(R.id.iv_close)
                val rippleDrawable = ContextCompat.getDrawable(context, R.drawable.ops_a_bg_ripple_gray_radius_100) as RippleDrawable
                try {
                    rippleDrawable.setColor(ColorStateList.valueOf(Color.parseColor(it)))
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    return@runOnUiThread
                }
                ivBack?.background = rippleDrawable
                ivClose?.background = rippleDrawable
            }
        }
    }

    /**
     * Hiding uses GONE when the homepage button is visible, so it takes the back button's place,
     * and INVISIBLE otherwise, so the title keeps its position.
     */
    fun onSetBackHidden(hidden: Boolean) {
        if (hidden) {
            if (homepage == null) {
                back?.visibility = View.INVISIBLE
            } else {
                if (homepage?.visibility == View.VISIBLE) {
                    back?.visibility = View.GONE
                } else {
                    back?.visibility = View.INVISIBLE
                }
            }
        } else {
            back?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the opposite pairing: showing homepage turns an INVISIBLE back into GONE, and hiding
     * it turns a GONE back into INVISIBLE so the space is kept.
     */
    override fun onSetHomePageHidden(hidden: Boolean) {
        if (hidden) {
            homepage?.visibility = View.GONE
            if (back?.visibility == View.GONE) {
                back?.visibility = View.INVISIBLE
            }
        } else {
            homepage?.visibility = View.VISIBLE
            if (back?.visibility == View.INVISIBLE) {
                back?.visibility = View.GONE
            }
        }
    }

    /**
     * "TSH" opens the panel through the dialog singleton or the ticket service depending on the
     * running configuration, "LiveChat" opens live chat, and any other type or a null type does
     * nothing.
     */
    override fun onTurnTo(type: String?, viewType: Int) {
        if (host == null) {
            LogUtils.e(TAG, "host activity is null.")
            return
        }
        host?.runOnUiThread {
            type?.let {
                if ("TSH" == it) {
                    if (RunningTimeConfiguration.getInstance().isTSHDialogModel) {
                        TSHybridDialogSingleton.get().showPanel(host)
                    } else {
                        OperationsSDK.sharedInstance().ticketService().showPanel(host)
                    }

                } else {
                    if ("LiveChat" == it) {
                        OperationsSDK.sharedInstance().liveChat().showPanel(host)
                    }
                }
            }
        }
    }

    override fun supportTSHTask(): Boolean {
        return false
    }

    @SuppressLint("NewApi", "JavascriptInterface")
    fun registerJavaScriptHandler(handler: IJavaScriptHandler) {
        // Only on API levels above JELLY_BEAN_MR1; on older versions no interface is added. The
        // JavaScript name is whatever the handler's methodName returns.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView?.addJavascriptInterface(handler, handler.methodName())
        }
    }

    /**
     * Whenever the system bars change visibility, the fullscreen flags are applied again one
     * second later, so bars revealed by a swipe hide again.
     */
    fun setSystemUiVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            try {
                window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
                    window?.decorView?.postDelayed({ window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN }, 1000)
                }
            } catch (t: Throwable) {
            }
        }
    }

    private fun setDecorViewRTL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Right-to-left only when the current locale equals the ARB item's locale; any other
            // locale is left-to-right.
            val isRightToLeft = I18NHelper.getCurrentI18NItem().locale == I18NItem.ARB.locale
            if (isRightToLeft) {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    /**
     * Height from getTopHeight is clamped at zero, so a negative result collapses the bar instead
     * of breaking the layout.
     */
    fun setTopBarHeight() {
        val view = findViewById<View>(R.id.view_top_bar)!!
        val topViewHeight = getTopHeight()
        val lp = view.layoutParams
        lp.height = maxOf(topViewHeight, 0)
        view.layoutParams = lp
    }

    /**
     * Notch height in portrait on a notched screen; 0 in landscape, without a notch, or while host
     * is null.
     */
    open fun getTopHeight(): Int {
        host?.apply {
            if (!NotchScreenUtils.isNotchScreen(this)) {
                return 0
            }
            return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                NotchScreenUtils.getNotchScreeHeigth(this)
            } else {
                0
            }
        }
        return 0
    }

    fun setDisplayCutout() {
        // A null host makes this comparison false, so the host!! below is reached only when host
        // is set.
        val isPortraitScreen = host?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        if (isPortraitScreen && NotchScreenUtils.isNotchScreen(host!!)) {
            val attrs = window?.attributes
            attrs?.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs?.height = WindowManager.LayoutParams.MATCH_PARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && attrs != null) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window?.attributes = attrs
        }
    }

    /**
     * The back arrow is mirrored horizontally for the right-to-left locale and restored otherwise.
     */
    private fun initRTLUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (I18NHelper.getCurrentI18NItem().locale == I18NItem.ARB.locale) {
                back?.scaleX = -1f
            } else {
                back?.scaleX = 1f
            }
        }
    }

    /**
     * Direction is set before the layout inflates; cutout, system flags and top bar need the
     * window and host; init needs the content view; the handler needs init's WebView; events are
     * registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "TSHybridWebViewController onCreate")
        setDecorViewRTL()
        setContentView(R.layout.ops_a_activity_web)
        setDisplayCutout()
        setSystemUiVisibility()
        setTopBarHeight()
        setCommonHeader()
        init()
        initJsHandler()
        initKeyboard()
        EventHub.register("ACTION_TSH_NOTIFICATION", this)
        EventHub.register("ACTION_PANEL_CLOSE", this)
    }

    /**
     * Unsubscribes from both events, detaches the keyboard listener, and blanks the page before
     * dropping the WebView reference.
     */
    override fun onDestroy() {
        EventHub.unRegister("ACTION_TSH_NOTIFICATION", this)
        EventHub.unRegister("ACTION_PANEL_CLOSE", this)
        keyboardUtils?.removeOnSoftKeyBoardVisibleListener()
        webView?.loadUrl("about:blank")
        webView = null
    }

    fun setHostActivity(hostActivity: Activity) {
        this.host = hostActivity
    }

    /*
     * 关闭按钮隐藏/显示控制，if true closeBtn隐藏且不可点击
     */
    override fun setNavBarCloseButton(shade: Boolean) {
        host?.apply {
            runOnUiThread {
                close?.run {
                    if (shade) {
                        visibility = View.INVISIBLE
                        isClickable = false
                    } else {
                        visibility = View.VISIBLE
                        isClickable = true
                    }
                }
            }
        }
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    /**
     * Swapped views rather than a message in the page, because the failed page has already been
     * replaced by about:blank.
     */
    fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    fun setCommonHeader() {
        // The only common header set here; it states the JavaScript bridge version.
        commonHeaders["x-ops-jsbridge-version"] = "0.2"
    }

    /**
     * Takes effect only if called before onCreate, since the theme is applied once inside init.
     */
    open fun setConfig(config: Config) {
        this.config = config
    }

    companion object {
        val TAG = "BaseWebViewDialog"

        /**
         * Optional header styling; each null field falls back to the default icon or to #333333.
         */
        open class Config {
            var backBtnBackground: Int? = null
            var exitBtnBackground: Int? = null
            var headerBackgroundColor: String? = null
        }
    }

}
