/*
 * Hosts the TSH web pages in an activity that picks one of four page kinds from its launch intent,
 * builds the page URL and loads it in the web view. showPanel starts the activity with header and
 * parameter extras, parseIntent turns the intent into a TSHType (plus ticket id or JSON
 * parameters), and load(type) requests a web SSO token before building and loading the URL on the
 * UI thread. A shared GPCBridgeDispatcher is initialised in init, receives the JS handler,
 * activity results and product/repay calls, and is unregistered and released in onDestroy.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.utils.EventHub
import com.garbelix.operations.utils.IntentHelper
import com.garbelix.operations.utils.KeyboardVisibilityListener
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.TSH_SESSION
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tshTicketDetail
import com.garbelix.operations.utils.tshWebList
import com.garbelix.operations.utils.tshWebRepayment
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import java.util.HashMap
import org.json.JSONObject

open class TSHybridWebViewController : BaseWebActivity(), View.OnClickListener, KeyboardVisibilityListener {
    companion object{
        /**
         * Read in load with TSH_SOURCE_DEFAULT as fallback; only TSH_SOURCE_NOTIFICATION changes
         * behaviour there.
         */
        const val KEY_TSH_INTENT_SOURCE = "KEY_TSH_INTENT_SOURCE"
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"
        const val TSH_SOURCE_DEFAULT = 0
        const val TSH_SOURCE_NOTIFICATION = 1

        /**
         * 打开TSH webview页面。
         *
         * @param activity     root activity.
         * @param iconBack     header back button icon. - 头部返回按钮图标.
         * @param iconExit     header exit button icon. - 头部退出按钮图标.
         * @param bgColor      header background color. - 头部背景颜色.
         * @param params       URL请求的附加参数.
         */
        fun showPanel(activity: Activity, iconBack: Int?, iconExit: Int?, bgColor: String?, params: String?, payload: HashMap<String, String>) {
            val intent = Intent()
            intent.setClass(activity, TSHybridWebViewController::class.java)
            // Each optional extra is put only when non-null, so a null argument leaves that key
            // absent from the intent rather than storing null.
            if (iconBack != null) {
                intent.putExtra("BACK_BTN_ICON", iconBack)
            }
            if (iconExit != null) {
                intent.putExtra("EXIT_BTN_ICON", iconExit)
            }
            if (bgColor != null) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", bgColor)
            }
            if (params != null) {
                intent.putExtra("PARAMS", params)
            }
            // The payload map is always attached, even when empty.
            intent.putExtra("KEY_PAYLOAD", payload)
            activity.startActivity(intent)
        }

        /**
         * 关闭TSH webview页面。
         */
        fun closePanel() {
            // Holds no reference to an open panel; it only posts ACTION_PANEL_CLOSE tagged "TSH"
            // on EventHub.
            EventHub.postEvent("ACTION_PANEL_CLOSE", "TSH")
        }
    }

    private var dispatcher: GPCBridgeDispatcher? = null

    private var type : TSHType? = null
    var paramsJs: JSONObject? = null
    private var ticketId: String? = null

    override fun getModuleName(): String {
        return "TSH"
    }

    override fun init() {
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
        commonHeaders["x-gpc-evo"] = "1;gpc=s2"

        // The dispatcher is assigned before super.init(), so if initJsHandler runs from there it
        // finds a non-null dispatcher; with null the safe call would skip registering the JS
        // handler.
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        dispatcher?.init(this)
        super.init()
    }

    override fun parseIntent(openView: Boolean, intent: Intent?) {
        super.parseIntent(openView, intent)

        // The extras are checked in a fixed order and the first non-empty one wins: an intent
        // carrying both SHOW_TICKETS_LIST and SHOW_REPAYMENT yields LIST.
        val value1 = intent?.getStringExtra(KEY_SHOW_TICKETS_LIST)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$value1")
        if (!TextUtils.isEmpty(value1)) {
            type = TSHType.LIST
            return
        }

        val value2 = intent?.getStringExtra(KEY_SHOW_REPAYMENT)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$value2")
        if (!TextUtils.isEmpty(value2)) {
            type = TSHType.REPAYMENT
            return
        }

        val value3 = intent?.getStringExtra(KEY_SHOW_TICKET_DETAIL)
        LogUtils.d(TAG, "parseIntent openView:$openView value:$value3")
        if (!TextUtils.isEmpty(value3)) {
            // The id may be null if the detail flag is set without TICKET_DETAIL_ID; it is passed
            // on as is.
            ticketId = intent?.getStringExtra(KEY_TICKET_DETAIL_ID)
            LogUtils.d(TAG, "TICKET_DETAIL:$ticketId")
            type = TSHType.TICKET_DETAIL
            return
        }

        // Only this fallback path parses PARAMS; the LIST, REPAYMENT and TICKET_DETAIL paths
        // return early and leave paramsJs untouched.
        type = TSHType.TICKETS
        intent?.getStringExtra("PARAMS")?.let {
            if (!TextUtils.isEmpty(it)) {
                try {
                    LogUtils.i(TAG, "pramas:$it")
                    // Malformed JSON is logged and paramsJs keeps its previous value.
                    paramsJs = JSONObject(it)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                }
            }
        }
    }

    override fun initJsHandler() {
        super.initJsHandler()
        dispatcher?.registerJsHandler(jsHandler)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts()
    }

    override fun onRepay(productId: String, num: String) {
        LogUtils.d(TAG, "onRepay")
        // Only productId is forwarded to the dispatcher.
        dispatcher?.onRepay(productId)
    }

    override fun load() {
        load(type)
    }

    override fun reLoad() {
        load(type)
    }

    override fun onDestroy() {
        dispatcher?.unregisterJsHandler()
        // Unregistering comes before release so the shared dispatcher drops this activity's JS
        // handler before it is released.
        dispatcher?.release()
        super.onDestroy()
    }

    /**
     * Back navigation is offered only while the loaded URL contains "cs-ticket"; a null currentURL
     * counts as false.
     */
    override fun canGoBack() = isTicketPage()

    override fun homepage() {
        load(type)
    }

    private fun isTicketPage() = currentURL?.contains("cs-ticket") == true

    override fun getSessionName() = TSH_SESSION

    fun load(type: TSHType?) {
        val proxy = CompatProxyManager.sharedInstance().getProxy()
        // The token arrives through a callback, so everything that needs it is posted back to the
        // UI thread before touching the web view.
        proxy.getSSOTokenForWeb { error, token ->
            runOnUiThread {
                val gameId = proxy.getGameId()

                var webToken = token
                // A missing token does not abort loading; the URL is built with an empty token
                // instead.
                if (TextUtils.isEmpty(webToken)) {
                    LogUtils.e(TAG, "get web sso token error.$error")
                    webToken = ""
                }
                val intentSource = intent.getIntExtra(KEY_TSH_INTENT_SOURCE, TSH_SOURCE_DEFAULT)
                // True when the SDK is not initialised or no game id is available; combined with a
                // notification launch this relaunches the app and finishes this activity without
                // loading anything.
                val isInitAndRestart = !OperationsSDK.sharedInstance().isInit || gameId.isNullOrEmpty()
                // Opened from a notification while the SDK is not ready: relaunch the app instead.
                if (intentSource == TSH_SOURCE_NOTIFICATION && isInitAndRestart) {
                    startActivity(IntentHelper.getAppLaunchIntent(this@TSHybridWebViewController))
                    finish()
                    return@runOnUiThread
                }
                // Defaults to false when no dispatcher is set.
                val isRepaymentEnable = this.dispatcher?.isRepaymentEnable ?: false
                // Any type other than TICKETS, LIST or TICKET_DETAIL, including null, falls to the
                // repayment URL.
                val webUrl: String? = when {
                    TSHType.TICKETS == type -> {
                        tshWebTicket(this, gameId, webToken, isRepaymentEnable, paramsJs)
                    }
                    TSHType.LIST == type -> {
                        tshWebList(this, gameId, webToken, isRepaymentEnable, paramsJs)
                    }
                    TSHType.TICKET_DETAIL == type -> {
                        tshTicketDetail(this, gameId, webToken, isRepaymentEnable, ticketId, paramsJs)
                    }
                    else -> {
                        tshWebRepayment(this, gameId, webToken, isRepaymentEnable, paramsJs)
                    }
                }

                LogUtils.d(TAG, "web url:$webUrl")
                showWebView()
                // The built URL goes through getUrlByPayload and is requested with commonHeaders,
                // which include the headers set in init.
                webView?.loadUrl(getUrlByPayload(webUrl), commonHeaders)
            }
        }

    }

}
