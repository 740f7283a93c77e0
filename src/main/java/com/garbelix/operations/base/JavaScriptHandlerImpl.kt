/*
 * Connects a WebView page with native Android code. Page script calls the @JavascriptInterface
 * methods, and native results go back as script strings built by JavascriptCreater and run through
 * loadUrl. Most calls from the page move to the UI thread through runOnUiThread before they touch
 * views or the listener. An upload runs in order: a picker call stores currentLimitCount and
 * currentItemId, and PickerManager handles permissions. onActivityResult then turns the picked
 * files into UploadFileInfoJ entries, each with its own progress listener. Payment and
 * product-query outcomes come in from the host through the onQueried, onTransaction… and failure
 * methods, which turn codes into page callbacks.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.garbelix.operations.OperationsSDK
import com.garbelix.sdk.error.GPCException
import com.garbelix.operations.migrate.utils.Base64
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.operations.migrate.utils.share.OnShareResultListener
import com.garbelix.operations.base.picker.PickerManager
import com.garbelix.operations.dialog.BottomSheetWebDialog
import com.garbelix.operations.service.CSServiceImpl
import com.garbelix.operations.service.OnGotoForwardResultCallback
import com.garbelix.operations.service.bean.GotoForwardResult
import com.garbelix.operations.service.upload.UploadFileManager
import com.garbelix.operations.service.upload.UploadStateTaskListener
import com.garbelix.operations.service.upload.UploadTask
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ
import com.garbelix.operations.utils.Constant
import com.garbelix.util.LogUtils
import com.garbelix.sdk.utils.common.webview.EmailUtils
import com.garbelix.sdk.utils.common.webview.ShareUtils
import com.garbelix.sdk.utils.common.webview.WebViewUtils
import com.garbelix.tsh.ui.RepaymentWebViewDialogController

import org.json.JSONArray
import org.json.JSONObject

/**
 * activity is used for UI-thread posting, dialogs and pickers. webView receives every script.
 * operationListener gets the host-side actions. isIntentModel is only handed to PickerManager.
 */
open class JavaScriptHandlerImpl(val activity: Activity, val webView: WebView, val operationListener: IJavaScriptOperationListener, val isIntentModel: Boolean) : IJavaScriptHandler {

    companion object {
        internal const val TAG = "JavaScriptHandlerImpl"
        private const val REQUEST_CODE_ASK_PERMISSIONS = 10002

        /**
         * REPAYMENT_FAILED and GATEWAY_FAILED are the resultCode values that onRepaymentFailed and
         * onGatewayFailed pass to payFailedCallback.
         */
        private const val REPAYMENT_FAILED = 100201
        private const val GATEWAY_FAILED = 100203

        const val TRANSACTION_PURCHASE_FAILED = 100202     //交易购买失败
        const val TRANSACTION_PURCHASE_CANCEL = 100204     //用户主动取消支付
        const val QUERY_PRODUCTS_SUCCESS = 100101     //查询商品列表成功
        const val QUERY_PRODUCTS_FAILED = 100102     //查询商品列表失败
        const val HAS_PROCESSING_ORDER = 100103
    }

    /**
     * A hook that lets the host replace how the repayment dialog opens. The bridge method
     * openRepaymentDialog calls it on the UI thread, so setting the field to null turns that call
     * into a no-op.
     */
    interface OnOpenRepaymentDialogListener {
        fun openRepaymentDialog(url: String?)
    }

    override fun methodName(): String = "gpc"
    override fun handler() {

    }

    override fun stub() {

    }


    /**
     * The default opens the panel through RepaymentWebViewDialogController for the same activity
     * and url.
     */
    var openRepaymentDialogListener: OnOpenRepaymentDialogListener? = object : OnOpenRepaymentDialogListener {
        override fun openRepaymentDialog(url: String?) {
            RepaymentWebViewDialogController.showPanel(activity, url)
        }
    }

    /**
     * Each picker call overwrites this, and a requested maximum of 0 is replaced by 9.
     */
    open var currentLimitCount = 9
    /**
     * onActivityResult stamps this onto every picked file. A second picker call made before the
     * first result arrives makes the earlier files report under the newer item id.
     */
    open var currentItemId: String = ""

    /**
     * The page sets this value, and it is copied onto each UploadFileInfoJ in onActivityResult. It
     * is never null, because setChannelIdentify stores null as an empty string.
     */
    private var channelIdentify: String = ""

    open var pickerManager = PickerManager(isIntentModel,activity)

    /**
     * onActivityResult chooses between these two factories by the picker result type.
     */
    open fun createUploadImgJavascript(): JavascriptCreater.UploadJavascript = JavascriptCreater.UploadImg()

    open fun createUploadMediaJavascript(): JavascriptCreater.UploadJavascript = JavascriptCreater.UploadMedia()

    open fun getChannelIdentify(): String = channelIdentify

    /**
     * These page-directed helpers call loadUrl on the current thread. WebView calls belong on the
     * view's UI thread, so callers off that thread must post first, as onKeyboardVisible does.
     */
    open fun clearChatList() {
        val chatListClear = JavascriptCreater.chatListClear()
        loadUrl(chatListClear)
    }

    open fun scrollToTop() {
        val webViewScrollToTop = JavascriptCreater.webViewScrollToTop()
        loadUrl(webViewScrollToTop)
    }

    open fun showTSHSingleTask(url: String? = "") {
        val showTSHSingleTaskCallback = JavascriptCreater.Repayment.showTSHSingleTaskCallback(url)
        loadUrl(showTSHSingleTaskCallback)
    }

    open fun onTSHSingleTaskResumeCallback(resumed: Boolean) {
        val onTSHSingleTaskResumeCallback = JavascriptCreater.Repayment.onTSHSingleTaskResumeCallback(resumed)
        loadUrl(onTSHSingleTaskResumeCallback)
    }

    open fun goBack() {
        val webViewGoBack = JavascriptCreater.localHistoryGoBack()
        loadUrl(webViewGoBack)
    }

    open fun onClose() {
        val webOnClose = JavascriptCreater.onClose()
        loadUrl(webOnClose)
    }

    /**
     * 将键盘高度传给H5
     *
     * @param visible 键盘是否可见
     * @param height  键盘的高度
     */
    open fun onKeyboardVisible(visible: Boolean, height: Int) {
        // The height is passed to the script builder as given, with no unit conversion here.
        LogUtils.d(TAG, "onKeyboardVisible:$visible, $height")
        runOnUiThread {
            val displayHeight = JavascriptCreater.Keyboard.displayHeight(height)
            loadUrl(displayHeight)
        }
    }

    /**
     * 打开原生webview
     */
    @JavascriptInterface
    open fun openNativeWeb(url: String?) {
        LogUtils.i(TAG, "openNativeWeb web(Javascript) url:$url")
        // Bridge methods are called on the WebView's JavaScript thread, not the main thread.
        WebViewUtils.showURL(activity, url)
    }

    /**
     * 设置无痕的渠道
     */
    @JavascriptInterface
    open fun setChannelIdentify(id: String?) {
        LogUtils.i(TAG, "setChannelIdentify(Javascript) id:$id")
        // Stores null as an empty string so that uploads can always copy a non-null value.
        if (id == null) {
            channelIdentify = ""
        } else {
            channelIdentify = id
        }
    }

    /**
     * 设置是否隐藏首页
     *
     * @param hidden 是否隐藏首页 "true":隐藏首页;"false":不隐藏首页
     */
    @JavascriptInterface
    open fun setHomePageHidden(hidden: String?) {
        LogUtils.i(TAG, "setHomePageHidden:$hidden")
        runOnUiThread {
            try {
                // Null or empty input changes nothing. Any other text except exactly "true" means
                // false, so "TRUE" shows the home page.
                if (TextUtils.isEmpty(hidden)) {
                    return@runOnUiThread
                }
                operationListener.onSetHomePageHidden("true" == hidden)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }
    }

    /**
     * 打开分享
     *
     * @param title    分享title
     * @param content  分享content
     * @param imageURL 图片url
     * @param extra    预留拓展字段
     */
    @JavascriptInterface
    open fun share(title: String?, content: String?, imageURL: String?, extra: String?) {
        LogUtils.i(TAG, "share(Javascript) title:$title, content:$content, imageURL:$imageURL, extra:$extra")
        ShareUtils.share(activity, title, content, imageURL)
    }

    /**
     * 打开邮箱发送邮件
     *
     * @param title   标题
     * @param to      收件人
     * @param content 内容
     * @param extra   其他拓展字段
     */
    @JavascriptInterface
    open fun sendMail(title: String?, to: String?, content: String?, extra: String?) {
        LogUtils.i(TAG, "sendMail(Javascript) title:$title, content:$content, to:$to, extra:$extra")
        EmailUtils.sendEmailWithAllApps(activity, to, title, content)
    }

    /**
     * 打开待充值弹窗
     */
    @JavascriptInterface
    open fun openRepaymentDialog(url: String? = null) {
        LogUtils.i(TAG, "openRepaymentDialog:")
        runOnUiThread {
            // With a null listener nothing opens and nothing is reported back to the page.
            openRepaymentDialogListener?.openRepaymentDialog(url)
        }
    }

    @JavascriptInterface
    open fun openWebInApp(url: String?) {
        LogUtils.i(TAG, "openWebInApp web(Javascript) url:$url")
        // This posts through activity.runOnUiThread directly, so a subclass override of
        // runOnUiThread does not apply here.
        activity.runOnUiThread {
            val bottomSheetWebDialog = BottomSheetWebDialog(activity)
            bottomSheetWebDialog.loadUrl(url)
            bottomSheetWebDialog.show()
        }
    }

    /**
     * 设置navbar button是否可以点击
     *
     * @param visible 是否可见
     */
    @JavascriptInterface
    open fun setNavBarCloseButton(visible: Boolean) {
        LogUtils.i(TAG, "setNavBarCloseButton:$visible")
        // Unlike the colour setters, this calls the listener on the bridge thread without posting.
        operationListener.setNavBarCloseButton(visible)
    }

    /**
     * 设置NavBar背景颜色
     *
     * @param color 色值, eg: "0xFFFFFF"
     */
    @JavascriptInterface
    open fun setNavBarBackGround(color: String?) {
        LogUtils.i(TAG, "setNavBarBackGround:$color")
        // The colour text is passed through unparsed, and the listener decides how to read forms
        // such as "0xFFFFFF".
        runOnUiThread { operationListener.onSetNavBarBackGround(color) }
    }

    /**
     * 设置点击效果背景颜色
     *
     * @param color 色值, eg: "0xFFFFFF"
     */
    @JavascriptInterface
    open fun setRippleColor(color: String?) {
        LogUtils.i(TAG, "setRippleColor:$color")
        runOnUiThread { operationListener.onSetRippleColor(color) }
    }

    @JavascriptInterface
    open fun setTitle(title: String?) {
        LogUtils.d(TAG, "setTitle(Javascript) Title:$title")
        // The title is delivered on the bridge thread, as with setNavBarCloseButton.
        operationListener.onSetTitle(title)
    }

    @JavascriptInterface
    open fun loadPayItems() {
        // The host answers through onQueried, which sends payItemsLoadCallback to the page.
        operationListener.onQueryProducts()
    }

    @JavascriptInterface
    open fun buyItem(productId: String, num: String) {
        // The product id and quantity stay as text. The outcome comes back through
        // onTransactionPurchaseFinished or one of the failure methods.
        operationListener.onRepay(productId, num)
    }

    @JavascriptInterface
    open fun supportTSHSingleTask() {
        LogUtils.i(TAG, "supportTSHSingleTask:")
        runOnUiThread {
            // The listener is asked on the UI thread, and its answer goes straight back to the
            // page as supportTSHSingleTaskCallback.
            val mSupportTSHTask: Boolean = operationListener.supportTSHTask()
            val supportTSHSingleTaskCallback = JavascriptCreater.Repayment.supportTSHSingleTaskCallback(mSupportTSHTask)
            loadUrl(supportTSHSingleTaskCallback)
        }
    }

    @JavascriptInterface
    open fun turnTo(type: String) {
        // The one-argument form uses mode 0.
        turnTo(type, 0)
    }

    @JavascriptInterface
    open fun turnTo(type: String, mode: Int) {
        LogUtils.i(TAG, "turnTo:$type, mode:$mode")
        operationListener.onTurnTo(type, mode)
    }

    @JavascriptInterface
    open fun openTSHSingleTask(url: String?) {
        LogUtils.i(TAG, "openTSHSingleTask:$url")
        runOnUiThread {
            val config = LinkedHashMap<String, String>()
            config["type"] = "repayment"
            // toString on a null url gives the text "null", so the panel always receives a url
            // entry.
            config["url"] = url.toString()
            OperationsSDK.sharedInstance().ticketService().showPanel(activity, config)
        }
    }

    /**
     * 关闭当前子页面
     */
    @JavascriptInterface
    open fun closeView() {
        LogUtils.i(TAG, "closeView")
        operationListener.onCloseView()
    }

    @JavascriptInterface
    open fun clearHistory() {
        LogUtils.i(TAG, "clearHistory:")
        // clearHistory must run on the view's thread, so it is posted from the bridge thread.
        if (webView != null) {
            webView.post { if (webView != null) webView.clearHistory() }
        }
    }

    /**
     * 调用原生web页面
     */
    @JavascriptInterface
    open fun turnCustomService() {
        LogUtils.i(TAG, "turnCustomService")

        // Without a proxy this returns before any progress is reported, so the page gets no
        // fallback.
        if (CompatProxyManager.sharedInstance().proxy == null) {
            LogUtils.e(TAG, "proxy is null")
            return
        }

        // Progress goes 10 (started), 30 (token callback), 70 (forward callback) and 100
        // (navigated). Each failure resets it to 0 and falls back to turnTo("TSH", 1).
        operationListener.onProgress(10)
        val proxy = CompatProxyManager.sharedInstance().proxy
        proxy.getSSOTokenForWeb { error: String?, token: String? ->
            operationListener.onProgress(30)
            if (TextUtils.isEmpty(token)) {
                LogUtils.e(TAG, "get web sso token error.$error")
                turnTo("TSH", 1)
                operationListener.onProgress(0)
                return@getSSOTokenForWeb
            }
            LogUtils.d(TAG, "CSService gotoForward")
            CSServiceImpl().gotoForward(proxy.getGameId(), token, object : OnGotoForwardResultCallback {
                override fun onResult(ex: GPCException, result: GotoForwardResult?) {
                    operationListener.onProgress(70)
                    if (ex.isOccurred) {
                        LogUtils.e(TAG, "" + ex)
                        turnTo("TSH", 1)
                        operationListener.onProgress(0)
                        return
                    }

                    // If there is no error but result is null, nothing navigates and progress
                    // stays at 70.
                    if (result != null) {
                        val turnToType = result.type
                        val turnToMode = result.mode
                        turnTo(turnToType, turnToMode)
                        operationListener.onProgress(100)
                    }
                }
            })
        }
    }

    @JavascriptInterface
    open fun openImageViewer(itemId: String, taskId: String, url: String) {
        val listUrl = ArrayList<String>()
        val listId = ArrayList<Long>()
        val uploadingFile = UploadFileManager.sharedInstance().getUploadingFile(taskId)
        val uploadingFileId = UploadFileManager.sharedInstance().getUploadingFileId(taskId)
        if (!TextUtils.isEmpty(uploadingFile)) {
            listUrl.add(uploadingFile)
            listId.add(uploadingFileId)
            ImageViewer.show(activity, listUrl, listId)
        }
    }

    @JavascriptInterface
    open fun shareImageURL(title: String, imageURL: String, taskId: String) {
        runOnUiThread {
            try {
                LogUtils.d(TAG, "title:$title taskId:$taskId")
                LogUtils.d(TAG, "shareImage:$imageURL")
                // imageURL arrives Base64-encoded and is decoded into the URL text. A decode or
                // share error is caught below and reported to the page with code 1.
                val decodeUrl = String(Base64.decode(imageURL))
                LogUtils.d(TAG, "shareImage decode url:$decodeUrl")
                ModulesManager.shareModule().shareImage(title, decodeUrl, object : OnShareResultListener {
                    override fun onSuccess() {
                        // The success payload matches the shareResultJson shape with code 0 and
                        // message "success".
                        val json = "{\"data\":{},\"error\":{\"code\":0,\"message\":\"success\"}}"
                        LogUtils.d(TAG, "share success:$json")
                        shareImageURLCallback(taskId, json)
                    }

                    override fun onFailed(message: String) {
                        val json = shareResultJson(1, message)
                        LogUtils.d(TAG, "share failed:$json")
                        shareImageURLCallback(taskId, json)

                    }
                })

            } catch (e: Exception) {
                LogUtils.e(TAG, e.message)
                val msg = e.message
                val json = shareResultJson(1, msg)
                LogUtils.d(TAG, "share failed:$json")
                shareImageURLCallback(taskId, json)
            }
        }
    }


    @JavascriptInterface
    open fun deleteImage(itemId: String, taskId: String) {
        LogUtils.i(TAG, "deleteImage")
        // Only the upload task with the given taskId is cancelled.
        UploadFileManager.sharedInstance().cancel(taskId)
    }

    @JavascriptInterface
    open fun cancelImageUpload(itemId: String, taskIds: String) {
        LogUtils.i(TAG, "cancelImageUpload itemID:$itemId taskIds:$taskIds")
        try {
            // The ids are comma-separated, the same format prepardUpload produces. For example,
            // "12a.jpg,34b.png" cancels two tasks. Spaces are not trimmed, so " 34b.png" would not
            // match.
            val split = taskIds.split(",")
            for (s in split) {
                UploadFileManager.sharedInstance().cancel(s)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, e.message, e)
        }
    }

    @JavascriptInterface
    open fun openImagePicker(maximumOfImage: Int, itemId: String) {
        LogUtils.d(TAG, "openImagePicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "currentItemId:$itemId")
        currentLimitCount = maximumOfImage
        // Only 0 is replaced by the default 9. Negative values are kept and passed on.
        if (currentLimitCount == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        pickerManager.pickupImage(currentLimitCount,currentItemId,"")
    }

    @JavascriptInterface
    open fun openMediaPicker(maximumOfImage: Int, itemId: String, configuration: String) {
        LogUtils.i(TAG, "openMediaPicker")
        LogUtils.d(TAG, "maximumOfImage:$maximumOfImage")
        LogUtils.d(TAG, "itemId:$itemId")
        LogUtils.d(TAG, "configuration:$configuration")
        currentLimitCount = maximumOfImage
        if (currentLimitCount == 0) {
            currentLimitCount = 9
        }
        currentItemId = itemId
        pickerManager.pickupMedia(currentLimitCount,currentItemId,configuration)

    }

    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        // Forwards permission results so that PickerManager can continue a pick that waited on a
        // permission prompt.
        pickerManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Joins the uploadIds in list order with commas. For ids "5a.jpg" and "7b.jpg" the result is
     * "5a.jpg,7b.jpg", and an empty list gives null.
     */
    open fun prepardUpload(fileBeans: ArrayList<UploadFileInfoJ>): String? {
        var allTaskId: String? = null
        for (file in fileBeans) {
            allTaskId = if (null != allTaskId) {
                "$allTaskId,${file.uploadId}"
            } else {
                file.uploadId.toString()
            }
        }
        return allTaskId
    }

    /**
     * 添加上传图片监听
     */
    open fun createUploadStateTaskListener(uploadJs: JavascriptCreater.UploadJavascript): UploadStateTaskListener {
        // Every callback posts to the UI thread and sends a script for the task's itemId and id,
        // so the page can tell apart tasks within one item.
        return object : UploadStateTaskListener {
            override fun onFileException(uploadTask: UploadTask, code: String) {
                runOnUiThread {
                    // code is inserted without quotes, so the JSON is well formed only when code
                    // is numeric text. Its message key comes from Constant.Error.
                    val errorKey = Constant.Error.getKey(code)
                    val errorCodeJson =
                        "{\"code\":$code,\"msg\":\"$errorKey\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                    val showResultUrl =
                        uploadJs.showResult(
                            errorCodeJson,
                            uploadTask.itemId(),
                            uploadTask.id()
                        )
                    loadUrl(showResultUrl)
                }
            }

            override fun onFailure(uploadTask: UploadTask, e: Exception) {
                runOnUiThread {
                    // A failure reports code 0 with empty data. The exception text is logged but
                    // not sent to the page.
                    val msg = "{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}"
                    val createHideLoadScript =
                        uploadJs.showResult(msg, uploadTask.itemId(), uploadTask.id())
                    loadUrl(createHideLoadScript)
                    LogUtils.i(TAG, "onFailure task.id=" + uploadTask.id() + "," + e.message)
                }
            }

            //A task completed
            override fun onFinished(uploadTask: UploadTask, result: String) {
                runOnUiThread {
                    // This sends the task's own result() text to the page.
                    val createHideLoadScript =
                        uploadJs.showResult(
                            uploadTask.result(),
                            uploadTask.itemId(),
                            uploadTask.id()
                        )
                    loadUrl(createHideLoadScript)
                    LogUtils.i(TAG, "onFinished taskState.result:" + uploadTask.result())
                    LogUtils.d(TAG, "onFinished taskState.currentItemId:" + uploadTask.id())
                }
            }

            override fun onProgress(uploadTask: UploadTask, progress: Float) {
                //如果上传进度没有上传到100%，则上传进度最多为90%
                var currentProgress = uploadTask.progress()
                if (currentProgress > 90f) {
                    currentProgress = 90f
                }
                runOnUiThread {
                    LogUtils.d(TAG, "onProgress uploadTask.currentItemId:" + uploadTask.itemId())
                    LogUtils.d(TAG, "onProgress uploadTask.tid:" + uploadTask.id())
                    LogUtils.d(TAG, "onProgress uploadTask.progress:" + currentProgress)
                    val script = uploadJs.showLoading(
                        uploadTask.itemId(),
                        uploadTask.id(),
                        currentProgress
                    )
                    loadUrl(script)
                }
            }

            override fun onStart(uploadTask: UploadTask, fTimeout: Float) {
                runOnUiThread {
                    LogUtils.d(TAG, "onStart uploadTask.currentItemId:" + uploadTask.itemId())
                    LogUtils.d(TAG, "onStart uploadTask.tid:" + uploadTask.id())
                    LogUtils.d(TAG, "onStart uploadTask.progress:" + uploadTask.progress())
                    val showLoadingScript =
                        uploadJs.showLoading(uploadTask.itemId(), uploadTask.id(), 0f)
                    loadUrl(showLoadingScript)
                }
            }
        }
    }

    /**
     * This does not switch threads. Inside shareImageURL it is reached from the UI-thread block or
     * the share listener.
     */
    open fun shareImageURLCallback(taskId: String, result: String) {
        val shareImageURLCallback = JavascriptCreater.shareImageURLCallback(taskId, result)
        loadUrl(shareImageURLCallback)
    }

    /**
     * For example, (1, "boom") gives {"data":{},"error":{"code":1,"message":"boom"}}. A null
     * message becomes the text "null".
     */
    private fun shareResultJson(code: Int, message: String?): String {
        val error = JSONObject().put("code", code).put("message", message.toString())
        return JSONObject().put("data", JSONObject()).put("error", error).toString()
    }

    /**
     * 加载H5中的JavaScript
     *
     * @param js js脚本
     */
    open fun loadUrl(js: String) {
        LogUtils.d(TAG, "load url:$js")
        // evaluateJavascript exists from API 19. Older devices go through loadUrl instead.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            webView?.evaluateJavascript(js, null)
        } else {
            webView?.loadUrl(js)
        }
    }

    open fun runOnUiThread(runnable: () -> Unit) {
        // Activity.runOnUiThread runs at once when already on the UI thread, and otherwise queues
        // the block.
        activity.runOnUiThread{
            runnable()
        }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val pickResult = pickerManager.onActivityResult(requestCode, resultCode, intent)
        // A null result or null photoModels means the result did not come from the picker or
        // produced no files, so no upload starts.
        if (pickResult == null || pickResult.photoModels == null) {
            return
        }
        val type = pickResult.type
        val photoModels = pickResult.photoModels
        // Only the type "image" uses the image builder. Any other type, including null, uses the
        // media builder.
        val uploadJs = if ("image" == type) {
            createUploadImgJavascript()
        } else {
            createUploadMediaJavascript()
        }
        val taskStateListeners = ArrayList<UploadStateTaskListener>()
        val fileBeans = ArrayList<UploadFileInfoJ>()
        for (model in photoModels) {
            val fileBean = UploadFileInfoJ(model)
            fileBean.moduleName = operationListener.getModuleName()
            fileBean.setChannelIdentify(channelIdentify)
            fileBean.itemId = currentItemId
            // Masking the hash clears the sign bit so the id never begins with "-". For example,
            // hash -5 gives 2147483643, and with name "a.jpg" the id is "2147483643a.jpg".
            fileBean.uploadId = (fileBean.hashCode() and 0x7fffffff).toString() + model.name
            fileBeans.add(fileBean)
            // Listeners are added in the same order as the files, one each, and share the uploadJs
            // chosen above.
            taskStateListeners.add(createUploadStateTaskListener(uploadJs))
        }
        val taskIds = prepardUpload(fileBeans)

        /**
         * 将最大上传限制和 需要上传的图片转成js，用于判断是否超过了上传限制
         */
        val limitNumScript = uploadJs.checkLimitNum(currentItemId, fileBeans.size, taskIds)
        // The count check is queued before the upload starts, so the page can weigh fileBeans.size
        // against its limit for currentItemId.
        loadUrl(limitNumScript)

        /**
         * 准备上传
         */
        if ("LiveChat" == operationListener.getModuleName()) {
            val prepareScript = uploadJs.prepare(currentItemId, taskIds)
            loadUrl(prepareScript)
        }

        // Starts the uploads after the scripts are queued. Progress then reaches the page through
        // the listeners created above.
        UploadFileManager.sharedInstance().uploadFile(activity, fileBeans, taskStateListeners)
    }

    /**
     * 商品查询结果回调
     *
     * @param resultCode   - 返回码
     * @param productArray - 商品列表
     */
    open fun onQueried(resultCode: Int, productArray: JSONArray) {
        // The code and product array are passed to the page unchanged.
        runOnUiThread {
            LogUtils.i(TAG, "resultCode:$resultCode--productArray:$productArray")
            val payItemsCallback = JavascriptCreater.Repayment.payItemsLoadCallback(
                resultCode,
                productArray
            )
            loadUrl(payItemsCallback)
        }
    }

    /**
     * 商品查询结果回调
     *
     * @param resultCode       - 返回码
     * @param productArray     - 商品列表
     * @param detailErrorCode  - 错误码
     */
    open fun onQueried(resultCode: Int, productArray: JSONArray, detailErrorCode: Int) {
        // Same as the two-argument form, with detailErrorCode added to the page callback.
        runOnUiThread {
            LogUtils.i(TAG, "resultCode:$resultCode--productArray:$productArray")
            val payItemsCallback = JavascriptCreater.Repayment.payItemsLoadCallback(
                resultCode,
                productArray,
                detailErrorCode
            )
            loadUrl(payItemsCallback)
        }
    }

    /**
     * 购买商品
     */
    open fun onTransactionPurchasePurchased() {

    }

    /**
     * 购买商品
     */
    open fun onTransactionPurchasePurchasing() {

    }

    /**
     * 购买成功
     */
    open fun onTransactionPurchaseFinished() {
        // The success callback carries no data. The page gets only the signal.
        LogUtils.i(TAG, "onTransactionPurchaseFinished")
        runOnUiThread {
            val paySuccessCallback = JavascriptCreater.Repayment.paySuccessCallback()
            loadUrl(paySuccessCallback)
        }
    }

    /**
     * 购买失败
     */
    open fun onTransactionPurchaseFailed(resultCode: Int) {
        LogUtils.d(TAG, "onTransactionPurchaseFailed:$resultCode")
        runOnUiThread {
            // The host's resultCode is paired with the fixed message "Transaction Purchase
            // Failed".
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(resultCode, "Transaction Purchase Failed")
            loadUrl(payFailedCallback)
        }
    }

    /**
     * 购买失败
     */
    open fun onTransactionPurchaseFailed(resultCode: Int, detailErrorCode: Int) {
        LogUtils.d(TAG, "onTransactionPurchaseFailed:$resultCode")
        runOnUiThread {
            // The same as the one-argument form, with detailErrorCode passed on.
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(resultCode, "Transaction Purchase Failed", detailErrorCode)
            loadUrl(payFailedCallback)
        }
    }

    /**
     * 支付网关失败
     */
    open fun onGatewayFailed() {
        LogUtils.i(TAG, "onGatewayFailed:$GATEWAY_FAILED")
        runOnUiThread {
            // This always reports GATEWAY_FAILED (100203) with the message "GatewayFailed".
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(GATEWAY_FAILED, "GatewayFailed")
            loadUrl(payFailedCallback)
        }
    }

    /**
     * 支付网关失败
     */
    open fun onGatewayFailed(detailErrorCode: Int) {
        LogUtils.i(TAG, "onGatewayFailed:$GATEWAY_FAILED")
        runOnUiThread {
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(GATEWAY_FAILED, "GatewayFailed", detailErrorCode)
            loadUrl(payFailedCallback)
        }
    }

    /**
     * 充值失败
     */
    open fun onRepaymentFailed() {
        LogUtils.i(TAG, "onRepaymentFailed:$REPAYMENT_FAILED")
        runOnUiThread {
            // This always reports REPAYMENT_FAILED (100201) with the message "Repayment Failed".
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(REPAYMENT_FAILED, "Repayment Failed")
            loadUrl(payFailedCallback)
        }
    }

    /**
     * The same code and message as onRepaymentFailed(), with detailErrorCode added.
     */
    open fun onRepaymentFailed(detailErrorCode: Int) {
        LogUtils.i(TAG, "onRepaymentFailed:$REPAYMENT_FAILED")
        runOnUiThread {
            val payFailedCallback = JavascriptCreater.Repayment.payFailedCallback(REPAYMENT_FAILED, "Repayment Failed", detailErrorCode)
            loadUrl(payFailedCallback)
        }
    }
}
