/*
 * Shows the Passport web page in a WebView, watches its navigation for a result URL and hands the
 * outcome back to the launching activity as a result code plus extras. startActivityForResult
 * passes a params proxy through the intent. onCreate reads the proxy back, builds the entry URL
 * from the account web base, scenario, time zone and review flag, and loads that URL with the
 * proxy's headers. The result URL, the close button, back with no history and a load error on the
 * login page all end in finish; each calls setLoginResult first, except a result URL with no
 * query, which finishes with no result set.
 */
package com.garbelix.sdk.account.passport.view;

import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.KEY_EXCEPTION_CODE;
import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.KEY_IS_NEW_USER;
import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.KEY_TOKEN;
import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.RESULT_CODE_CANCEL;
import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.RESULT_CODE_FAILED;
import static com.garbelix.sdk.account.passport.GPCPassportLoginManager.RESULT_CODE_SUCEESS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCBaseActivity;
import com.garbelix.sdk.account.passport.bean.GPCScenario;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GPCPassportWebViewActivity extends GPCBaseActivity {

    public static final String TAG = "GPCPassportWebViewActivity";

    /**
     * Container from the layout that hosts the web view created in onCreate.
     */
    public RelativeLayout contentLayout;

    // 调用方必须存在，否则crash
    public static final String EXTRA_PARAMS_PROXY = "passportParamsProxy";

    /**
     * Set in onCreate from the launching intent and used afterwards for the user agent, styling,
     * URL and headers.
     */
    public IGPCPassportParamsProxy paramsProxy;
    public CommonWebViewLayout webViewLayout;

    /**
     * Account web entry; its URL() is the base for the entry page and also the prefix the proxy
     * strips when building headers.
     */
    public IURLMatcher urlMatcher;

    /**
     * Query keys read from the /embed/result URL; any other key is ignored.
     */
    public final static String QUERY_CODE = "code"; // 响应码
    public final static String QUERY_MSG = "msg"; // 响应消息
    public final static String QUERY_TOKEN = "token"; // token
    public final static String IS_NEW_USER = "is_new_user";

    /**
     * Only this exact value yields a success result; any other code, including an empty or missing
     * one, is a failure.
     */
    public final static String SUCCESS_CODE = "0"; // 成功响应码

    /**
     * Written into the for_audting query parameter as 1 or 0.
     */
    public final static int TRUE = 1;
    public final static int FALSE = 0;

    /**
     * @param caller    调用方
     * @param requestCode     请求Code,用来区分普通登录和账号绑定行为
     * @param paramsProxy 参数代理,调用方需要想该Activity提供服务器所需要的请求参数
     */
    public static void startActivityForResult(Activity caller, int requestCode, IGPCPassportParamsProxy paramsProxy) {
        // The proxy travels as a Serializable extra, so whatever it holds must be serializable.
        Intent intent = new Intent(caller, GPCPassportWebViewActivity.class);
        intent.putExtra(EXTRA_PARAMS_PROXY, paramsProxy);
        // The request code comes back unchanged with the result, and GPCPassportLoginManager
        // matches it against its saved code.
        caller.startActivityForResult(intent, requestCode);
    }

    public final void handleLoadError(WebResourceRequest request){
        // Errors for other pages or sub-resources are ignored, so only a failing login page ends
        // the activity.
        if (isNotLoginPageUrl(request)){
            return;
        }
        // 114107 reaches GPCPassportLoginManager as a failure code above 1000, which it reports as
        // 114105.
        setLoginResult(RESULT_CODE_FAILED, "114107", "", "", false);
        finish();
    }
    //判断是否不是登录页的地址
    public final boolean isNotLoginPageUrl(WebResourceRequest request){
        // Always true below Lollipop, and the short-circuit keeps getUrl from being called there,
        // so load errors never end the activity on those versions. An empty URL also counts as not
        // the login page.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || TextUtils.isEmpty(request.getUrl().toString()) || !request.getUrl().toString().contains("embed/login/index");
    }

    @Override
    public boolean handleOnBackPressed() {
        // Back first walks the web history; only when there is none does it report a cancel and
        // close.
        if (webViewLayout.getWebView().canGoBack()) {
            webViewLayout.getWebView().goBack();
        } else {
            setLoginResult(RESULT_CODE_CANCEL, "", "", "", false);
            finish();
        }
        // Reports the back press as handled in both branches.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout direction APIs exist from API 17, so older devices keep the default direction;
        // Arabic gets right-to-left and every other language left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        setContentView(R.layout.gpc_a_misc_activity_passport_webview);
        // A missing extra leaves paramsProxy null, and its first use below throws.
        this.paramsProxy = (IGPCPassportParamsProxy) getIntent().getSerializableExtra(EXTRA_PARAMS_PROXY);
        this.urlMatcher = ModulesManager.getLocalConfigManager().getWebUrl("account");

        webViewLayout = new CommonWebViewLayout(this.context, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getUserAgent() {
                return GPCPassportWebViewActivity.this.paramsProxy.getUserAgent();
            }

            @Override
            public String getJsName() {
                return "gpc";
            }
        });
        // Only review mode applies the caller's header colour, nav-bar style "1" and a white
        // title; Color.parseColor throws on a malformed colour string.
        if (this.paramsProxy.getIsForAudting()) {
            webViewLayout.setHeaderViewBackgroundColor(Color.parseColor(this.paramsProxy.getHeaderBackground()));
            webViewLayout.setWebViewNavBarButtonStyle("1");
            webViewLayout.setWebViewTitleColor(Color.parseColor("#FFFFFF"));
        }
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        contentLayout.addView(webViewLayout);

        webViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void onPageFinished(WebView webView, String url) {

            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.d(TAG, url);
                // Only URLs containing /embed/result end the flow; every other navigation is only
                // logged here.
                if (url.contains("/embed/result")) {
                    String exquery = URI.create(url).getQuery();
                    String code = "";
                    String msg = "";
                    String token = "";
                    String isNewUser = "0";
                    if (exquery != null) {
                        // Example: code=0&token=abc&is_new_user=1 sets code "0", token "abc" and
                        // isNewUser "1", giving a success result for a new account; a repeated key
                        // overwrites its earlier value.
                        String[] querysValues = exquery.split("&");
                        try {
                            for (String pv : querysValues) {
                                int indexOfEq = pv.indexOf("=");
                                // A pair without '=' makes indexOf return -1 and substring throw,
                                // and the catch turns that into failure code 114101.
                                String key = pv.substring(0, indexOfEq);
                                String value = pv.substring(indexOfEq + 1);
                                if (QUERY_CODE.equals(key)) {
                                    code = value;
                                } else if (QUERY_MSG.equals(key)) {
                                    msg = value;
                                } else if (QUERY_TOKEN.equals(key)) {
                                    token = value;
                                }else if (IS_NEW_USER.equals(key)){
                                    isNewUser = value;
                                }
                            }

                            if (SUCCESS_CODE.equals(code)) {
                                // The new-user flag is true only for the exact value "1".
                                setLoginResult(RESULT_CODE_SUCEESS, code, msg, token, TextUtils.equals("1",isNewUser));
                            } else {
                                // Keeps the page's code so GPCPassportLoginManager can map it to
                                // its own error codes.
                                setLoginResult(RESULT_CODE_FAILED, code, msg, token, false);
                            }
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            setLoginResult(RESULT_CODE_FAILED, "114101", "", "", false);
                        }

                    }
                    // Also runs when the query was null; no result was set then, so the caller
                    // receives no extras.
                    finish();
                }
            }

            @Override
            public void closeButtonClickListener() {
                // The close button is reported as RESULT_CODE_CANCEL, which the manager maps to
                // 114103.
                setLoginResult(RESULT_CODE_CANCEL, "", "", "", false);
                finish();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                handleLoadError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                handleLoadError(request);
            }
        });
        // Binding fills this two-placeholder form; login swaps in a three-placeholder form that
        // adds for_audting. For login in review mode under time zone Asia/Tokyo, the URL ends in
        // "/embed/entry?scenario=sign_in&timezone=Asia/Tokyo&for_audting=1".
        String baseUrl = this.urlMatcher.URL() + "/embed/entry?scenario=%s&timezone=%s";
        String timeZoneStr = TimeZone.getDefault().getID();

        if (GPCScenario.PassportScenarioLogin.getScenario() == this.paramsProxy.getScenario()) {
            baseUrl = this.urlMatcher.URL() + "/embed/entry?scenario=%s&timezone=%s&for_audting=%d";
            int isForAudting = this.paramsProxy.getIsForAudting() ? TRUE : FALSE;
            // Locale.US keeps the formatted digits ASCII regardless of device language.
            baseUrl = String.format(Locale.US, baseUrl, "sign_in", timeZoneStr, isForAudting);
        } else if (GPCScenario.PassportScenarioBinding.getScenario() == this.paramsProxy.getScenario()) {
            baseUrl = String.format(Locale.US, baseUrl, "bind", timeZoneStr);
        } else {
            // An unknown scenario is only logged, and the template is loaded without formatting.
            LogUtils.e(TAG, "unknown scenario:" + this.paramsProxy.getScenario());

        }
        Map<String, String> headers = this.paramsProxy.getHeaders(baseUrl);
        // Header names from the proxy are lowercased; the common headers are added afterwards
        // unchanged and replace any entry with an identical key.
        Map<String, String> tempHeaders = new HashMap<String, String>(headers.size());
        for (String k : headers.keySet()) {
            tempHeaders.put(k.toLowerCase(Locale.US), headers.get(k));
        }
        Map<String, String> commonHeaders = this.paramsProxy.getCommonWebViewRequestHeaders();
        if (commonHeaders != null) {
            tempHeaders.putAll(commonHeaders);
        }

        webViewLayout.loadUrl(
                baseUrl,
                tempHeaders);
    }

    /**
     * Only sets the result intent; every caller calls finish itself. Empty strings stand for an
     * absent code or token.
     */
    public final void setLoginResult(int resultCode, String code, String msg, String token, boolean isNewUser) {
        Intent intent = new Intent();
        intent.putExtra(KEY_EXCEPTION_CODE, code);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_IS_NEW_USER, isNewUser);
        setResult(resultCode, intent);
    }
}
