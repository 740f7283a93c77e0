/*
 * Loads the membership page only after the host proxy hands over a web SSO token; reload and home
 * both repeat that request. showPanel packs the header look and the payload into the intent that
 * opens it.
 */
package com.garbelix.primemembership.ui

import android.app.Activity
import android.content.Intent
import com.garbelix.operations.base.BaseWebActivity
import com.garbelix.operations.base.CompatProxyManager
import com.garbelix.operations.utils.primeMembership

/**
 * The membership panel: the prime page of the ops web, opened with the player's SSO token.
 */
class PrimeMembershipWebViewController : BaseWebActivity() {

    override fun getModuleName(): String = "PRIME_MEMBERSHIP"

    override fun load() {
        val proxy = CompatProxyManager.sharedInstance().proxy
        // The web view is touched only inside runOnUiThread, because it has to be used on the main
        // thread.
        proxy.getSSOTokenForWeb { _, token ->
            runOnUiThread {
                showWebView()
                webView?.loadUrl(getUrlByPayload(primeMembership(this, proxy.gameId, null, token ?: "")), commonHeaders)
            }
        }
    }

    override fun reLoad() = load()

    override fun homepage() = load()

    companion object {
        @JvmStatic
        fun showPanel(activity: Activity, backBtnIcon: Int, exitBtnIcon: Int, headerBackgroundColor: String?, payload: Map<String, String>) {
            val intent = Intent(activity, PrimeMembershipWebViewController::class.java)
            // A zero icon id is left out of the intent, and so is a null colour.
            if (backBtnIcon != 0) intent.putExtra("BACK_BTN_ICON", backBtnIcon)
            if (exitBtnIcon != 0) intent.putExtra("EXIT_BTN_ICON", exitBtnIcon)
            headerBackgroundColor?.let { intent.putExtra("HEADER_BACKGROUND_COLOR", it) }
            // The payload is copied into a HashMap, which is serialisable, so any Map type can be
            // passed in.
            intent.putExtra("KEY_PAYLOAD", HashMap(payload))
            activity.startActivity(intent)
        }
    }
}
