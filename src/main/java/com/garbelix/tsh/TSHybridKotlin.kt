/*
 * Opens the hybrid help panels through one shared instance. It sends each open or close call to
 * either the single-task path or the regular controller path, based on one boolean flag. That flag
 * is the only mutable state. It is set through supportTSHSingleTask(Boolean), so it must be set
 * before panels are shown. Both show methods clear the shared UploadFileManager and copy the
 * caller's parameters into a new HashMap before launching. Activity and permission results are
 * handed on unchanged to ActivityRegistry.
 */
package com.garbelix.tsh

import android.app.Activity
import android.content.Intent
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.util.LogUtils
import com.garbelix.tsh.base.BaseTSHybrid
import com.garbelix.tsh.helper.TSHIntentHelper
import com.garbelix.tsh.ui.TSHybridWebViewController
import com.garbelix.tsh.ui.TSHybridWebViewSingleTaskController
import dialognotification.ActivityRegistry
import org.json.JSONObject

open class TSHybridKotlin : BaseTSHybrid(){
    /**
     * Defaults to false, so until supportTSHSingleTask(true) is called, every panel opens through
     * TSHybridWebViewController or a plain startActivity.
     */
    private var supportTSHSingleTask = false

    /**
     * 判断是否支持跳转到新的task
     */
    fun isSupportTSHSingleTask():Boolean{
        return supportTSHSingleTask
    }

    /**
     * 关闭面板
     */
    fun closePanel() {
        // The close goes to whichever controller matches the flag now. If the flag changed after
        // the panel was shown, the close reaches the other controller.
        if (supportTSHSingleTask){
            TSHybridWebViewSingleTaskController.closePanel()
        }else{
            TSHybridWebViewController.closePanel()
        }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ActivityRegistry.forwardActivityResult(requestCode,resultCode,data)
    }

    open fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>?,
            grantResults: IntArray?
    ) {
        ActivityRegistry.forwardPermissionsResult(requestCode,permissions,grantResults)
    }

    /**
     * 关闭账户
     */
    fun showClosingAccount(activity: Activity) {
        LogUtils.i(TAG, "showClosingAccount")
        // Becomes the JSON text {"method":"delete_account"} in showPanelWithPayload.
        val payload = mutableMapOf<String,String>()
        payload["method"] = "delete_account"
        showPanel(activity, payload)
    }

    fun showPanel(activity: Activity) {
        // Passes an empty map rather than null, so commonPayload becomes "{}" instead of staying
        // null.
        showPanel(activity, HashMap())
    }

    fun showPanel(activity: Activity,payload:MutableMap<String,String>?) {
        showPanelWithPayload(activity,payload,null)
    }

    fun showPanelWithPayload(activity: Activity, payload:MutableMap<String,String>?, parameters: MutableMap<String, String>?) {
        var commonPayload:String? = null
        // A null payload, or a JSON error that is only logged, leaves commonPayload null, and the
        // panel still opens without it.
        if (payload != null){
            try {
                val jsonObject = JSONObject()
                payload.entries.forEach {
                    jsonObject.put(it.key, it.value)
                }
                commonPayload = jsonObject.toString()
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
        UploadFileManager.sharedInstance().clear()
        // The launched panel gets its own HashMap, so later edits to the caller's map do not reach
        // it. Null parameters give an empty map.
        val parametersCopy = HashMap<String,String>()
        if (parameters != null){
            parametersCopy.putAll(parameters)
        }
        if (supportTSHSingleTask){
            // If appearanceValue is null, all three appearance arguments are passed as null.
            ActivityRegistry.showSingleTaskPanel(activity,appearanceValue?.backBtnIcon,appearanceValue?.exitBtnIcon,appearanceValue?.headerBackgroundColor,commonPayload,parametersCopy)
        }else{
            TSHybridWebViewController.showPanel(activity,appearanceValue?.backBtnIcon,appearanceValue?.exitBtnIcon,appearanceValue?.headerBackgroundColor,commonPayload,parametersCopy)
        }
    }

    /**
     * 显示详情页
     *
     * @param ticketId ticket id
     */
    fun showTicketPanel(activity: Activity, ticketId: String) {
        showTicketPanelWithPayload(activity,ticketId,null)
    }

    /**
     * Show ticket panel controller
     */
    fun showTicketPanelWithPayload(activity: Activity, ticketId: String,parameters: MutableMap<String, String>?) {
        UploadFileManager.sharedInstance().clear()
        val parameters2 = HashMap<String,String>()
        if (parameters!=null){
            parameters2.putAll(parameters)
        }
        if (supportTSHSingleTask){
            // The copied map is attached under "KEY_PAYLOAD" on both paths. Only the way the
            // intent is started differs.
            val intent = TSHIntentHelper.getTicketPanelForSingleTask(activity, ticketId, appearanceValue, 0)
            intent.putExtra("KEY_PAYLOAD",parameters2)
            ActivityRegistry.startSingleTaskActivity(activity,intent)
        }else{
            val intent = TSHIntentHelper.getTicketPanel(activity, ticketId, appearanceValue, 0)
            intent.putExtra("KEY_PAYLOAD",parameters2)
            activity.startActivity(intent)
        }
    }

    override fun getType(): String {
        return "TYPE_ACTIVITY"
    }


    companion object {

        private var instance: TSHybridKotlin? = null

        const val TAG: String = "TSHybrid"

        /**
         * Shared instance
         * @return TSHybrid
         */
        @Synchronized
        fun sharedInstance(): TSHybridKotlin {
            // Lazy creation inside a @Synchronized method, so concurrent first calls still share
            // one instance. It is always the base class, even though the class is open.
            return instance ?: TSHybridKotlin().apply {
                instance = this
            }
        }
    }

    open fun supportTSHSingleTask(support: Boolean){
        supportTSHSingleTask = support
    }
}
