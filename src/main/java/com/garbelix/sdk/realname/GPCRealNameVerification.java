/*
 * Shows the real-name verification web page in a full-screen dialog and looks up the verification
 * state. showPanel shows the dialog at once, then asks the compat proxy for a web SSO token. An
 * empty token is reported as error 290105, and the dialog stays open with no page. Otherwise the
 * verify URL is loaded with the token, user id and game id. Any dismissal, whether by back, by the
 * close button or by closePanel, reaches the caller as onClose. State queries go to the cache
 * service, which receives the same proxy.
 */
package com.garbelix.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationAppearance;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;

import java.util.HashMap;
import java.util.Map;

public class GPCRealNameVerification implements RealNameVerification {
    public static final String TAG = "RealNameVerification";

    /**
     * Supplies the token, ids and headers. The token callback reads this field when it fires, so
     * replacing the proxy while a request is in flight changes where the ids come from.
     */
    public GPCRealNameVerificationCompatProxy compatProxy = new GPCRealNameVerificationDefaultCompatProxy();

    public GPCRealNameVerification() {
    }


    @Override
    public void setAppearance(GPCRealNameVerificationAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Passed to the dialog only inside showPanel, and the dialog applies it in onCreate; changing
     * it later does not restyle an open panel.
     */
    public GPCRealNameVerificationAppearance appearance;

    public void setRealNameVerificationCompatProxy(GPCRealNameVerificationCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Holds the dialog from the latest showPanel, which is the only one closePanel acts on.
     */
    public RealNameVerificationPanel panel;

    @Override
    public void showPanel(Context context, GPCVerificationPanelListener panelListener) {
        this.panel = new RealNameVerificationPanel(context);
        this.panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.panel.setCancelable(true);
        this.panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (panelListener != null) {
                    panelListener.onClose();
                }
            }
        });

        // showLoading calls Dialog.show(), which runs onCreate right away, so webViewLayout exists
        // before the token callback calls panel.show.
        this.panel.showLoading(this.appearance);

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {

            @Override
            public void onComplete(GPCException e, String webSSOToken) {

                panel.hideLoading();

                // A null or empty token sends the proxy's exception e, wrapped as the cause, to
                // onError.
                if (TextUtils.isEmpty(webSSOToken)) {
                    panelListener.onError(GPCException.exception("290105", null, null, e));
                    return;
                }

                // This is the panel's five-argument show, not Dialog.show(); it loads the page
                // into the dialog that is already shown.
                panel.show(GPCConfigurationManager.sharedInstance().configuration(), webSSOToken, compatProxy.getUserId(), compatProxy.getGameId(), compatProxy.getCommonWebViewRequestHeaders());
            }
        });
    }

    @Override
    public void closePanel() {
        // The isShowing check turns a call before showPanel, or a repeated call, into a no-op.
        if (this.panel != null && this.panel.isShowing()) {
            this.panel.dismiss();
        }
    }

    @Override
    public void requestState(GPCVerificationStateListener stateListener) {
        MiscFactory.getRealNameVerificationCacheService().queryState(compatProxy, stateListener);
    }

    /**
     * A dialog with the full-screen android.R.style.Theme that hosts the web view. Only the
     * one-argument constructor sets the owner activity.
     */
    public static final class RealNameVerificationPanel extends Dialog {

        public String userId;
        public String gameId;
        public String ssoToken;
        public RelativeLayout contentLayout;
        public CommonWebViewLayout webViewLayout;

        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            // Throws ClassCastException for a context that is not an Activity, such as the
            // application context.
            Activity activity = (Activity) context;
            setOwnerActivity(activity);
        }

        public RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
        }

        public GPCRealNameVerificationAppearance appearance;

        public void showLoading(GPCRealNameVerificationAppearance appearance) {
            this.appearance = appearance;
            this.show();
        }

        public void hideLoading() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gpc_a_misc_real_name_verification_panel);
            contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
            webViewLayout = new CommonWebViewLayout(getContext(), new CommonWebViewLayout.WebViewProvider() {
                @Override
                public String getUserAgent() {
                    return new GPCUserAgentGenerator().generate();
                }

                @Override
                public String getJsName() {
                    return "gpc";
                }
            });
            contentLayout.addView(webViewLayout);
            // Only the close button has an effect: it dismisses the dialog, which fires the
            // onDismiss listener set in showPanel. Errors and page events are ignored.
            webViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    return;
                }

                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {
                    return;
                }

                @Override
                public void closeButtonClickListener() {
                    RealNameVerificationPanel.this.dismiss();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    return;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    return;
                }
            });

            // An empty colour or an icon id of 0 keeps the layout's default.
            if (appearance != null) {
                if (!TextUtils.isEmpty(appearance.getHeaderBackgroundColor())) {
                    webViewLayout.setHeaderBackgroundColor(appearance.getHeaderBackgroundColor());
                }

                if (appearance.getBackBtnIcon() != 0) {
                    webViewLayout.setBackBtnIcon(appearance.getBackBtnIcon());
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Needs webViewLayout from onCreate. commonWebViewRequestHeaders must not be null, because
         * putAll reads it. A common header with the key x-gpc-ver overrides the version value put
         * first.
         */
        public void show(GPCConfiguration configuration, String ssoToken, String userId, String gameId, Map<String, String> commonWebViewRequestHeaders) {

            this.ssoToken = ssoToken;
            this.userId = userId;
            this.gameId = gameId;

            IURLMatcher verifyURL = ModulesManager.getLocalConfigManager().getWebUrl("verify");
            Map<String, String> headers = new HashMap();
            headers.put("x-gpc-ver", "2.2");
            headers.putAll(commonWebViewRequestHeaders);
            // With base B, token t, user 7 and game 3, this gives
            // B/cn/user?sso_token=t&user_id=7&g_id=3.
            String url = verifyURL.URL() + "/cn/user?sso_token=" + ssoToken + "&user_id=" + userId + "&g_id=" + gameId;
            this.webViewLayout.loadUrl(url, headers);
        }

    }

}
