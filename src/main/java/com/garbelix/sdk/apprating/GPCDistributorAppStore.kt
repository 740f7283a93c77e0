package com.garbelix.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.garbelix.sdk.misc.R
import com.garbelix.util.LogUtils

class GPCDistributorAppStore(val name:String, private val bundleId:String, private val webURL:String){

    /**
     * Unlike openMarketApp, no FLAG_ACTIVITY_NEW_TASK is added, so this launch relies on Android
     * accepting the given context without that flag, as an Activity does.
     */
    fun openWebsite(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(this.webURL)
        context.startActivity(intent)
    }

    private fun openMarketApp(context: Context, packageName: String?, bundleId: String?) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return
            }
            val uri = Uri.parse("market://details?id=$packageName")
            val it = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(bundleId)) {
                it.setPackage(bundleId)
            }
            // NEW_TASK lets the launch work from a non-Activity context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    /**
     * Example: if bundleId names an installed store app, that app is asked for the details page of
     * this app's own package name; if it is not installed, webURL opens instead.
     */
    fun openStore(context: Context) {
        if (isPackageInstalled(context, this.bundleId)) {
            this.openMarketApp(context, getAppPackageName(context), this.bundleId)
        } else {
            this.openWebsite(context)
        }
    }

    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?) {
        val builder = AlertDialog.Builder(context)
        // The goto_market_tip resource is used as a format string, so the store name appears only
        // if the resource has a placeholder for it.
        val title =
            String.format(context.getString(R.string.goto_market_tip), this.name)
        builder.setTitle(title).setNegativeButton(
            R.string.rate_later
        ) { _: DialogInterface?, _: Int -> listener?.onCancel() }
            .setPositiveButton(
                R.string.rate
            ) { _: DialogInterface?, _: Int ->
                listener?.onOK()
                // onOK has already been called by now, so the listener hears about the
                // confirmation before the store launch is tried.
                this.openStore(context)
            }
        // When the dialog is cancelled with back or an outside touch, no listener is set for that,
        // so neither onOK nor onCancel is called.
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * The view fields stay null until onCreate inflates the layout. Button clicks do nothing until
     * setConfirmationListener has supplied a listener.
     */
    class ConfirmationDialog : Dialog, View.OnClickListener {
        private var listener: AppRatingConfirmationListener? = null
        private var titleView: TextView? = null
        private var okButton: Button? = null
        private var cancelButton: Button? = null
        private var marketName: String? = null

        constructor(context: Context) : super(context)
        constructor(context: Context, themeResId: Int) : super(context, themeResId)
        constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }

        fun setConfirmationListener(listener: AppRatingConfirmationListener) {
            this.listener = listener
        }

        /**
         * Each id is checked on its own; a click on any other view is ignored.
         */
        override fun onClick(v: View) {
            if (listener != null) {
                val id = v.id
                if (id == R.id.bt_ok) {
                    listener!!.onOK()
                }
                if (id == R.id.bt_cancel) {
                    listener!!.onCancel()
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.gpc_a_misc_apprating_confirmation_view)
            titleView = findViewById<View>(R.id.tv_title) as TextView
            okButton = findViewById<View>(R.id.bt_ok) as Button
            cancelButton = findViewById<View>(R.id.bt_cancel) as Button
            okButton!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)
        }
    }

    interface AppRatingConfirmationListener  {
        fun onOK()
        fun onCancel()
    }

    /**
     * Looks up this app's own package through PackageManager and returns an empty string if the
     * lookup throws; an empty result makes openMarketApp return without launching.
     */
    fun getAppPackageName(context: Context): String {
        var packageName = ""
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            packageName = packageInfo.packageName
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception", e)
        }
        return packageName
    }

    /**
     * Collects every installed package name and checks membership. A null packageName never
     * matches, so it returns false.
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        val packageInfos = context.packageManager.getInstalledPackages(0)
        val packageNames: MutableList<String> = ArrayList()
        for (i in packageInfos.indices) {
            packageNames.add(packageInfos[i].packageName)
        }
        return packageNames.contains(packageName)
    }

    companion object {
        val TAG: String = "GPCDistributorAppStore"
    }

}
