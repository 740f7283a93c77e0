/*
 * Shows the same TSH web pages inside a full-screen dialog, configured through a TSHDialogConfig
 * instead of an intent. setConfig copies the page type, ticket id, JSON parameters and payload
 * into fields; load(type) then fetches a web SSO token on the host's UI thread and builds and
 * loads the matching URL with the payload appended. A shared GPCBridgeDispatcher is initialised
 * with the host, receives the JS handler and product/repay calls, and gets activity results only
 * when the owner forwards them.
 */
package com.garbelix.tsh.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.JsonUtils
import com.garbelix.util.LogUtils
import com.garbelix.operations.utils.tshWebTicket
import com.garbelix.operations.utils.tshTicketDetail
import com.garbelix.operations.utils.tshWebList
import com.garbelix.operations.utils.tshWebRepayment
import com.garbelix.tsh.bean.TSHType
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import java.util.LinkedHashMap
import org.json.JSONObject

class TSHybridWebViewDialogController : BaseWebViewDialog {

    /**
     * With no theme given, the dialog uses the FullScreen style.
     */
    constructor(context: Context) : super(context, R.style.FullScreen) {
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
    }

    companion object {
        val DIALOG_ID = 10001

        const val KEY_TSH_DIALOG = "KEY_TSH_DIALOG"
        const val KEY_TSH_DIALOG_TYPE = "TSH_DIALOG_TYPE"

        const val KEY_SHOW_TICKETS = "SHOW_TICKETS"
        const val KEY_SHOW_TICKETS_LIST = "SHOW_TICKETS_LIST"
        const val KEY_SHOW_REPAYMENT = "SHOW_REPAYMENT"
        const val KEY_SHOW_TICKET_DETAIL = "SHOW_TICKET_DETAIL"
        const val KEY_TICKET_DETAIL_ID = "TICKET_DETAIL_ID"

        class TSHDialogConfig : BaseWebViewDialog.Companion.Config() {
            /**
             * A fresh config shows the main tickets page unless type is changed.
             */
            var type = TSHType.TICKETS
            var paramsStr: String? = null
            var ticketId: String? = null
            var payload: Map<String, String>? = null
        }
    }

    override fun getModuleName(): String = "TSH"

    private var dispatcher: GPCBridgeDispatcher? = null

    private var type : TSHType? = null
    var paramsJs: JSONObject? = null
    private var ticketId: String? = null

    /**
     * Set only by setConfig, so getUrlByPayload throws UninitializedPropertyAccessException if
     * setConfig was never called.
     */
    private lateinit var payload: Map<String, String>

    private var config: TSHDialogConfig? = null

    fun setConfig(config: TSHDialogConfig) {
        super.setConfig(config)
        this.config = config
        // The parameter is non-null, so this block always runs; a null payload in the config
        // becomes an empty map.
        config?.let {
            ticketId = it.ticketId
            type = it.type
            setParams(it.paramsStr)
            payload = it.payload ?: LinkedHashMap()
        }
    }

    fun setTicketId(ticketId: String?) {
        this.ticketId = ticketId
    }

    fun setType(type: TSHType) {
        this.type = type
    }

    override fun init() {
        commonHeaders["x-gpc-ticket-hybrid"] = "1"

        this.dispatcher = GPCBridgeDispatcher.sharedInstance()
        // Unlike the activity, the dispatcher is bound to host rather than to this object; it is
        // assigned before super.init() so a JS handler registration triggered from there finds it.
        this.dispatcher?.init(host)
        super.init()
    }

    fun setParams(params: String?) {
        // Empty or unparsable input leaves paramsJs unchanged; parse errors are only logged.
        if (!TextUtils.isEmpty(params)) {
            try {
                LogUtils.i(BaseWebActivity.TAG, "pramas:$params")
                paramsJs = JSONObject(params!!)
            } catch (e: Exception) {
                LogUtils.e(BaseWebActivity.TAG, "", e)
            }
        }
    }

    override fun initJsHandler() {
        super.initJsHandler()
        dispatcher?.registerJsHandler(jsHandler)
    }

    /**
     * These are plain methods, not overrides, because a dialog gets no activity callbacks; the
     * owning activity must call them to reach the JS handler and dispatcher.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        dispatcher?.onActivityResult(requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.onQueryProducts()
    }

    override fun onRepay(productId: String, num: String) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.onRepay(productId)
    }

    override fun load() {
        load(type)
    }

    override fun reLoad() {
        load()
    }

    /**
     * Only the JS handler is unregistered here; release() is not called on the shared dispatcher.
     */
    override fun onDestroy() {
        dispatcher?.unregisterJsHandler()
        super.onDestroy()
    }

    override fun canGoBack() = isTicketPage()

    override fun homepage() {
        load()
    }

    private fun isTicketPage() = currentURL?.contains("cs-ticket") == true

    fun load(type: TSHType?) {
        // The game id is read on the UI thread before the token request; if host is null neither
        // block runs and nothing loads.
        host?.runOnUiThread {
            val gameId = CompatProxyManager.sharedInstance().proxy?.gameId
            CompatProxyManager.sharedInstance().proxy?.getSSOTokenForWeb { error, token ->
                host?.runOnUiThread {
                    var webToken = token
                    // As in the activity, a missing token is replaced by an empty string and
                    // loading continues.
                    if (TextUtils.isEmpty(webToken)) {
                        LogUtils.e(TAG, "get web sso token error.$error")
                        webToken = ""
                    }

                    val isRepaymentEnable = this.dispatcher?.isRepaymentEnable ?: false
                    // There is no notification relaunch check here; a null type or REPAYMENT
                    // yields the repayment URL.
                    val webUrl: String = when {
                        TSHType.TICKETS == type -> {
                            tshWebTicket(context, gameId, webToken, isRepaymentEnable, paramsJs)
                        }
                        TSHType.LIST == type -> {
                            tshWebList(context, gameId, webToken, isRepaymentEnable, paramsJs)
                        }
                        TSHType.TICKET_DETAIL == type -> {
                            tshTicketDetail(context, gameId, webToken, isRepaymentEnable, ticketId, paramsJs)
                        }
                        else -> {
                            tshWebRepayment(context, gameId, webToken, isRepaymentEnable, paramsJs)
                        }
                    }

                    LogUtils.d(TAG, "web url:$webUrl")
                    showWebView()
                    webView?.loadUrl(getUrlByPayload(webUrl), commonHeaders)
                }
            }
        }

    }

    /**
     * The payload is appended as "&payload=<json>", which assumes the URL already has a query
     * string; for example "a?x=1" with {k:v} becomes "a?x=1&payload=%7B%22k%22%3A%22v%22%7D". The
     * JSON is URL-encoded, so its '&', '#', '%' or spaces reach the page intact.
     */
    fun getUrlByPayload(url: String): String {
        // An empty payload, such as the map defaulted in setConfig, returns the URL unchanged, so
        // no "&payload=" is added.
        return if (payload.isEmpty()) {
            url
        } else {
            StringBuilder(url).append("&").append("payload").append("=")
                .append(Uri.encode(JsonUtils.map2JsonString(payload))).toString()
        }
    }
}
