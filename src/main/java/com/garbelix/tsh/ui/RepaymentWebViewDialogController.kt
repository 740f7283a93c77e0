/*
 * Shows a full-screen web-view dialog that loads one configured URL and connects the page's JS
 * handler to the shared GPCBridgeDispatcher. Product queries and repay requests go out through
 * that dispatcher. The companion showPanel builds a config, stores the URL through setConfig, sets
 * the host activity and shows the dialog. Homepage, first load and reload all load that same URL.
 * The host must hand activity and permission results to this dialog. Teardown unregisters the
 * handler before the base destroy runs.
 */
package com.garbelix.tsh.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.garbelix.operations.OperationsSDK
import com.garbelix.operations.base.BaseWebViewDialog
import com.garbelix.operations.sdk.R
import com.garbelix.operations.utils.EventHub
import com.garbelix.util.LogUtils
import com.garbelix.tsh.bridge.GPCBridgeDispatcher
import org.json.JSONObject

class RepaymentWebViewDialogController : BaseWebViewDialog {

    private var dispatcher: GPCBridgeDispatcher? = null

    /**
     * Set only through setConfig, from the config's url.
     */
    private var url: String? = null

    constructor(context: Context) : super(context, R.style.FullScreen){

    }

    private fun loadRepayment(){
        LogUtils.d(TAG, "web url:$url")
        showWebView()
        webView?.let {
            // Every load sends commonHeaders, which init extends with the x-gpc-ticket-hybrid
            // header.
            it.loadUrl(url.toString(),commonHeaders)
        }
    }

    override fun homepage() {
        loadRepayment()
    }

    override fun init() {
        // The header and the dispatcher are set up before super.init(), so they already exist
        // while base initialization runs.
        commonHeaders["x-gpc-ticket-hybrid"] = "1"
        dispatcher = GPCBridgeDispatcher.sharedInstance()
        dispatcher?.let {
            it.init(host)
        }
        super.init()
    }

    override fun initJsHandler() {
        super.initJsHandler()
        // The dispatcher is null if init has not run yet, and then no handler is registered.
        dispatcher?.let {
            it.registerJsHandler(jsHandler)
        }
    }

    override fun load() {
        loadRepayment()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        jsHandler?.onActivityResult(requestCode, resultCode, data)
        // The JS handler receives the result first, then the dispatcher.
        dispatcher?.onActivityResult(requestCode,resultCode,data)
    }

    override fun onDestroy() {
        // The dispatcher is a shared instance, so this dialog's handler is removed from it before
        // the base teardown.
        dispatcher?.unregisterJsHandler()
        super.onDestroy()
    }

    override fun onQueryProducts() {
        LogUtils.d(TAG, "onQueryProducts")
        dispatcher?.let {
            it.onQueryProducts()
        }
    }

    override fun onRepay(productId: String, num: String) {
        LogUtils.d(TAG, "onRepay")
        dispatcher?.let {
            it.onRepay(productId)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        jsHandler?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun reLoad() {
        loadRepayment()
    }

    fun setConfig(config: RepaymentDialogConfig) {
        super.setConfig(config)
        url = config.url
    }

    companion object{

        fun showPanel(activity: Activity, url: String?): RepaymentWebViewDialogController {
            val controller = RepaymentWebViewDialogController(activity)
            val config = RepaymentDialogConfig()
            config.url = url
            controller.setConfig(config)
            controller.setHostActivity(activity)
            controller.show()

            return controller
        }

        fun showPanel(activity: Activity, url: String?, backBtnIcon:Int?, exitBtnIcon:Int?, headerBackgroundColor:String?): RepaymentWebViewDialogController {
            val controller = RepaymentWebViewDialogController(activity)
            val config = RepaymentDialogConfig()
            config.url = url
            // Only 0 is skipped. Null or any other value is copied over, so null clears the
            // config's default while 0 keeps it.
            if (backBtnIcon == null || backBtnIcon != 0) {
                config.backBtnBackground = backBtnIcon
            }
            if (exitBtnIcon == null || exitBtnIcon != 0) {
                config.exitBtnBackground = exitBtnIcon
            }
            // A null or empty colour keeps the config's default header colour.
            if (!TextUtils.isEmpty(headerBackgroundColor)) {
                config.headerBackgroundColor = headerBackgroundColor
            }
            controller.setConfig(config)
            controller.setHostActivity(activity)
            controller.show()
            return controller
        }

        fun closePanel(){
            // Closes by posting an event with no reference to a dialog. The "TSH" tag matches the
            // value getModuleName returns.
            EventHub.postEvent("ACTION_PANEL_CLOSE","TSH")
        }

        class RepaymentDialogConfig : BaseWebViewDialog.Companion.Config() {
            var url: String? = null
            var params:JSONObject? = null
        }
    }

    override fun canGoBack(): Boolean {
        // Always reports that the web view cannot go back, whatever its history holds.
        return false
    }

    override fun getModuleName(): String {
        return "TSH"
    }

    override fun supportTSHTask(): Boolean {
        // Reads the OperationsSDK flag on every call, so a later change to it applies.
        return OperationsSDK.sharedInstance().isSupportTSHSingleTask()
    }

    fun getHostActivity(): Activity? {
        return host
    }

}
