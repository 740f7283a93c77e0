/*
 * An abstract full-screen web page for ops modules. onCreate runs in a fixed order: read intent
 * extras, add the bridge header, set up the views and web view (this calls load()), create the
 * JavaScript handler, then register the keyboard detector and EventHub listeners. Subclasses
 * supply load, reLoad and homepage and may override getSessionName and canGoBack. Header clicks,
 * system back, keyboard changes and forwarded activity or permission results are passed on to
 * JavaScriptHandlerImpl. EventHub events can push a reply into the page or close the screen, and
 * onDestroy undoes those registrations.
 */
package com.garbelix.operations.base

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.sdk.R
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.KeyboardStatusDetector
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.operations.utils.JsonUtils
import com.garbelix.operations.utils.generateByWebUA
import com.garbelix.operations.utils.saveCookie
import com.garbelix.photoselector.base.BaseActivity
import com.garbelix.sdk.i18n.GPCI18NHelper
import com.garbelix.util.LogUtils
import dialognotification.ActivityRegistry
import org.json.JSONObject

/**
 * The activity twin of [BaseWebViewDialog]: an ops web page full screen, with its header
 * (back/close/home/title), progress, error view and the `gpc` bridge.
 */
abstract class BaseWebActivity : BaseActivity(), View.OnClickListener, IJavaScriptOperationListener, KeyboardVisibilityListener,
    ActivityRegistry.ForwardedResultHandler {
    var webView: WebView? = null
    var progress: ProgressBar? = null
    var errorView: View? = null
    var reloadOp: Button? = null
    var back: View? = null
    var close: View? = null
    var homepage: View? = null
    var titleView: TextView? = null
    var jsHandler: JavaScriptHandlerImpl? = null
    var currentURL: String? = null
    /**
     * Set by the home and reload clicks. The next history update clears the history once, so back
     * cannot return to pages from before the reload.
     */
    var needClearHistory = false
    val commonHeaders = HashMap<String, String>()
    /**
     * Replaced only when the intent carries a Map under KEY_PAYLOAD.
     */
    var payload: Map<String, String> = HashMap()
    /**
     * Defaults used when the opener's intent lacks these extras.
     */
    private var backIcon = R.drawable.ops_a_icon_back
    private var exitIcon = R.drawable.ops_a_icon_back_to_game
    private var headerColor = "#333333"
    private var keyboardDetector: KeyboardStatusDetector? = null

    private val eventListener = object : EventHub.OnEventListener {
        // Returns true for every event. A null notification value reaches the page as the quoted
        // string "null". A panel-close event closes this screen only when its value equals this
        // module's name.
        override fun onReceive(eventName: String, value: String?): Boolean {
            if (EventHub.ACTION_TSH_NOTIFICATION == eventName) {
                runOnUiThread { webView?.loadUrl("javascript:confirmNewReply(${JSONObject.quote(value.toString())})") }
            }
            if (EventHub.ACTION_PANEL_CLOSE == eventName && getModuleName() == value) {
                runOnUiThread { onCloseView() }
            }
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ops_a_activity_web)
        // Must run before init(), which applies the icons and colour read here.
        parseIntent(true, intent)
        commonHeaders["x-ops-jsbridge-version"] = "0.2"
        init()
        initJsHandler()
        keyboardDetector = KeyboardStatusDetector().registerActivity(this).setVisibilityListener(this)
        EventHub.register(EventHub.ACTION_TSH_NOTIFICATION, eventListener)
        EventHub.register(EventHub.ACTION_PANEL_CLOSE, eventListener)
    }

    /**
     * Reads the header look and the payload that the opener put in the intent.
     */
    @Suppress("UNCHECKED_CAST")
    open fun parseIntent(openView: Boolean, intent: Intent?) {
        // A null intent leaves every default in place.
        intent ?: return
        backIcon = intent.getIntExtra("BACK_BTN_ICON", backIcon)
        exitIcon = intent.getIntExtra("EXIT_BTN_ICON", exitIcon)
        // The payload cast is unchecked: any Map is accepted without checking its keys or values,
        // and other types leave the payload unchanged.
        headerColor = intent.getStringExtra("HEADER_BACKGROUND_COLOR") ?: headerColor
        (intent.getSerializableExtra("KEY_PAYLOAD") as? Map<String, String>)?.let { payload = it }
    }

    open fun init() {
        webView = findViewById(R.id.wv_tsh)
        progress = findViewById(R.id.pb_web_content_load_progress)
        errorView = findViewById(R.id.rl_load_error)
        // The error view starts hidden, and back stays invisible until the web view has history.
        errorView?.visibility = View.GONE
        reloadOp = findViewById<Button>(R.id.bt_reload)?.apply { text = GPCI18NHelper.getString("ops_a_reload") }
        findViewById<TextView>(R.id.tv_load_error_tip)?.text = GPCI18NHelper.getString("ops_a_load_failed")
        close = findViewById(R.id.iv_close)
        back = findViewById(R.id.iv_back_content)
        back?.visibility = View.INVISIBLE
        homepage = findViewById(R.id.iv_homepage)
        homepage?.visibility = View.GONE
        titleView = findViewById(R.id.tv_title)
        // All four controls share the onClick dispatch below.
        for (v in listOf(reloadOp, close, back, homepage)) v?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back_content)?.setImageResource(backIcon)
        findViewById<ImageView>(R.id.iv_close)?.setImageResource(exitIcon)
        // An invalid colour is logged and leaves the header unchanged.
        onSetNavBarBackGround(headerColor)

        val web = webView ?: return
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.userAgentString = generateByWebUA(this, web.settings.userAgentString)
        web.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures blank the page and show the error view; sub-resource
                // errors are ignored.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    showErrorView()
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                currentURL = url
                // Cookies are saved under getSessionName(), which is "" unless a subclass
                // overrides it.
                CookieManager.getInstance().getCookie(url)?.let { saveCookie(applicationContext, getSessionName(), it) }
                // After each page, the back control's visibility follows the web history.
                back?.visibility = if (view.canGoBack()) View.VISIBLE else View.INVISIBLE
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (needClearHistory) {
                    needClearHistory = false
                    view.clearHistory()
                }
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar hides at 100.
                progress?.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                progress?.progress = newProgress
            }
        }
        // load() runs before initJsHandler, so jsHandler is still null inside a subclass's load.
        load()
    }

    open fun initJsHandler() {
        val web = webView ?: return
        jsHandler = JavaScriptHandlerImpl(this, web, this, RunningTimeConfiguration.getInstance().isIntentModel).also {
            // The bridge is exposed to the page under the name returned by methodName().
            web.addJavascriptInterface(it, it.methodName())
        }
    }

    open fun getSessionName(): String = ""

    /**
     * The payload handed to the panel goes to the page as `&payload=<json>`.
     */
    fun getUrlByPayload(url: String?): String {
        val base = url ?: ""
        // Appends with "&", so the base URL is expected to already have a query. An empty payload
        // returns the base unchanged, and a null URL becomes "".
        return if (payload.isEmpty()) base else base + "&payload=" + Uri.encode(JsonUtils.map2JsonString(payload))
    }

    abstract fun load()

    abstract fun reLoad()

    abstract fun homepage()

    /**
     * With the default true, back goes through jsHandler.goBack instead of the WebView's own
     * history.
     */
    open fun canGoBack() = true

    override fun onClick(v: View?) {
        when (v) {
            close -> onCloseView()
            back -> if (canGoBack()) jsHandler?.goBack() else webView?.goBack()
            homepage -> {
                // The flag is set before navigating, so the next history update clears the
                // history.
                needClearHistory = true
                onSetHomePageHidden(true)
                homepage()
            }
            reloadOp -> {
                needClearHistory = true
                reLoad()
            }
        }
    }

    override fun handleOnBackPressed(): Boolean {
        // Returns false, leaving back to the caller, when the WebView itself has no history,
        // whatever canGoBack() returns.
        if (webView?.canGoBack() != true) {
            return false
        }
        if (canGoBack()) jsHandler?.goBack() else webView?.goBack()
        return true
    }

    fun showWebView() {
        webView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }

    fun showErrorView() {
        webView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    override fun onCloseView() {
        // Clears the chat list and pending uploads, tells the handler, posts PRE_CLOSE with the
        // module name, then finishes.
        runOnUiThread {
            jsHandler?.clearChatList()
            UploadFileManager.sharedInstance().clear()
            jsHandler?.onClose()
            EventHub.postEvent(EventHub.ACTION_MODULE_PRE_CLOSE, getModuleName())
            finish()
        }
    }

    override fun onSetTitle(title: String?) {
        runOnUiThread { title?.let { titleView?.text = it } }
    }

    override fun onProgress(progress: Int) {
        runOnUiThread {
            this.progress?.progress = progress
            // The bar is hidden at 0 and at 100 or more.
            this.progress?.visibility = if (progress == 0 || progress >= 100) View.GONE else View.VISIBLE
        }
    }

    override fun onSetNavBarBackGround(color: String?) {
        try {
            // A null colour returns without change, and a colour that does not parse is logged.
            val c = Color.parseColor(color ?: return)
            findViewById<View>(R.id.rl_header)?.setBackgroundColor(c)
            findViewById<View>(R.id.view_top_bar)?.setBackgroundColor(c)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    override fun onSetRippleColor(color: String?) {
    }

    override fun onSetHomePageHidden(hidden: Boolean) {
        homepage?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun onTurnTo(type: String?, viewType: Int) {
        runOnUiThread {
            // Any other type value is ignored.
            when (type) {
                "TSH" -> OperationsSDK.sharedInstance().ticketService().showPanel(this)
                "LiveChat" -> OperationsSDK.sharedInstance().liveChat().showPanel(this)
            }
        }
    }

    override fun supportTSHTask(): Boolean = false

    override fun setNavBarCloseButton(shade: Boolean) {
        runOnUiThread {
            // INVISIBLE keeps the button's layout space while hiding it, and it stops taking
            // clicks.
            close?.visibility = if (shade) View.INVISIBLE else View.VISIBLE
            close?.isClickable = !shade
        }
    }

    override fun onQueryProducts() {
    }

    override fun onRepay(productId: String, num: String) {
    }

    override fun onVisibilityChanged(visible: Boolean, rootViewHeight: Int, keyboardHeight: Int) {
        jsHandler?.onKeyboardVisible(visible, keyboardHeight)
    }

    /** Results that reached the host activity instead of this one (see ActivityRegistry). */
    override fun onForwardedActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onForwardedPermissionsResult(requestCode: Int, permissions: Array<out String?>?, grantResults: IntArray?) {
        // Null arrays are replaced with empty ones before reaching the handler.
        jsHandler?.onRequestPermissionsResult(requestCode, permissions ?: arrayOf(), grantResults ?: IntArray(0))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results delivered directly take the same path as forwarded ones.
        onForwardedActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onForwardedPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        EventHub.unRegister(EventHub.ACTION_TSH_NOTIFICATION, eventListener)
        EventHub.unRegister(EventHub.ACTION_PANEL_CLOSE, eventListener)
        keyboardDetector?.destory()
        // Loads a blank page before the activity is torn down.
        webView?.loadUrl("about:blank")
        super.onDestroy()
    }

    companion object {
        const val TAG = "BaseWebActivity"
    }
}
