/*
 * Starts the Passport web page for sign-in or account binding and turns the page's activity result
 * into one listener callback. login saves the listener and request code, picks a scenario from
 * that code and, in browser mode, launches GPCPassportWebViewActivity with a params proxy. The
 * host activity must then forward its onActivityResult here. That method maps the result code and
 * the extras written by the web activity's setLoginResult to a GPCException code and, on success,
 * a GPCPassportTokenResult. listener and requestCode are shared between the two calls, so only the
 * latest login is answered.
 */
package com.garbelix.sdk.account.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.passport.bean.GPCPassportTokenResult;
import com.garbelix.sdk.account.passport.bean.GPCScenario;
import com.garbelix.sdk.account.passport.listener.GPCPassportLoginManagerRequestTokenListener;
import com.garbelix.sdk.account.passport.view.GPCPassportParamsDefaultProxy;
import com.garbelix.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * 管理Passport用户登录，在不同的业务场景中打开H5页面，通过onActivityResult方法回调树立啊用户token
 */
public class GPCPassportLoginManager {

    public static final String TAG = "PassportLoginManager";
    // 版本号
    public static final int VERSION = 1;

    // 登录
    public static final String KEY_EXCEPTION_CODE = "KEY_EXCEPTION_CODE";
    /**
     * Extra keys written by the web activity's setLoginResult and read back in onActivityResult,
     * so both sides must use the same strings.
     */
    public static final String KEY_TOKEN = "PASSPORT_TOKEN";
    public static final String KEY_IS_NEW_USER = "GPC_PASSPORT_IS_NEW_USER";

    /**
     * Values the page may send as its code; onActivityResult reports 1001 as 114103 and 1002 as
     * 114104.
     */
    public static final int CANCEL_CODE = 1001; // 用户取消操作
    public static final int AUTH_FAILED_CODE = 1002; //授权失败

    // 请求验证登录的响应状态码标识(业务自行处理状态码)
    public static final int RESULT_CODE_SUCEESS = 16897;

    /**
     * The three RESULT_CODE values are set by the web activity through setResult and chosen among
     * in onActivityResult; any other result code that still arrives with extras is reported as
     * 114101.
     */
    public static final int RESULT_CODE_FAILED = 16898;

    // 用户点击关闭按钮（用户主动取消）回调
    public static final int RESULT_CODE_CANCEL = 16899;

    /**
     * Used both as the startActivityForResult request code and to choose the scenario in login.
     */
    public static final int REQUEST_CODE_LOGIN = 19002;
    public static final int REQUEST_CODE_BIND = 19003;

    /**
     * Only the browser behavior launches anything in login; the native behavior starts nothing
     * here, and any other value just logs a warning.
     */
    public GPCPassportLoginBehavior behavior = GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser;

    /**
     * Request code of the latest login; results carrying any other request code are ignored.
     */
    public int requestCode;

    public GPCPassportLoginManagerRequestTokenListener listener;
    /**
     * Colour string handed to the proxy; the web activity parses it with Color.parseColor only in
     * compliance-review mode, so it must be a format that parser accepts.
     */
    public String headerBackground = "#ff222222";

    public GPCPassportLoginManager() {
    }


    /**
     * 打开H5页面进行 Passport 用户登录、绑定
     *
     * @param scenaroio 请求码 REQUEST_CODE_LOGIN:用户登录 REQUEST_CODE_BIND:用户绑定
     */
    public void login(int scenaroio, Activity context, GPCPassportLoginManagerRequestTokenListener listener) {
        // Saved before launching so onActivityResult can match the request code and reach the
        // caller.
        this.listener = listener;
        this.requestCode = scenaroio;
        GPCScenario passportScenario = GPCScenario.PassportScenarioLogin;
        if (REQUEST_CODE_LOGIN == scenaroio) {
            passportScenario = GPCScenario.PassportScenarioLogin;
        } else if (REQUEST_CODE_BIND == scenaroio) {
            passportScenario = GPCScenario.PassportScenarioBinding;
        } else {
            // An unknown code still launches the page with the login scenario, and that same
            // unknown code is the request code onActivityResult later matches.
            LogUtils.e(TAG, "unknown requestCode:" + scenaroio);
        }
        // Compliance-review state is read at launch and carried by the proxy; the web activity
        // uses it for header styling and the for_audting query flag.
        boolean forAudting = GPCConfigurationManager.sharedInstance().configuration().inComplianceReview();
        if (behavior == GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser) {
            GPCPassportWebViewActivity.startActivityForResult(context, scenaroio, new GPCPassportParamsDefaultProxy(passportScenario.getScenario(), forAudting, this.headerBackground));
        } else if (behavior != GPCPassportLoginBehavior.GPCPassportLoginBehaviorNative) {
            LogUtils.w(TAG, "unknow behavior:" + behavior);
        }

    }

    /**
     * Returns 0 when the string is null or not an integer, so a literal "0" and a parse failure
     * look the same; onActivityResult reports both as 114101.
     */
    public static int parseIntSafety(String exceptionCodeString) {
        int exceptionCode = 0;
        try {
            exceptionCode = Integer.parseInt(exceptionCodeString);
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }
        return exceptionCode;
    }

    /**
     * Must be called from the host activity's onActivityResult. Each call sends at most one
     * callback; without extras nothing is sent and the listener stays set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (data == null || data.getExtras() == null) {
            return;
        }
        GPCException exException = null;
        Bundle bundle = data.getExtras();
        // Checked after the extras test, so a result for another request is dropped silently even
        // when it carries data.
        if (requestCode != this.requestCode) {
            return;
        }
        if (RESULT_CODE_SUCEESS == resultCode) { // 成功
            String token = bundle.getString(KEY_TOKEN);
            // A missing flag reads as false.
            boolean isNewUser = bundle.getBoolean(KEY_IS_NEW_USER);
            GPCPassportTokenResult response = new GPCPassportTokenResult();
            response.setToken(token);
            response.setAccountNewlyCreated(isNewUser);
            if (this.listener != null) {
                this.listener.onLoginGPCPassportResult(GPCException.noneException(), response);
            }
        } else if (RESULT_CODE_FAILED == resultCode) { // 失败
            // Failure mapping, traced: a null or non-numeric code gives 0 and 114101; 901 to 999
            // give 114102; 1001 gives 114103; 1002 gives 114104; any other value above 1000, such
            // as the web activity's own 114107 or 114101, gives 114105; remaining values up to
            // 1000, including negatives, also give 114105.
            String exceptionCodeString = bundle.getString(KEY_EXCEPTION_CODE);
            // Built from the raw string before parsing, so the page's own code travels along as
            // the underlying exception in every failure branch.
            exException = GPCException.exception(exceptionCodeString);
            int exceptionCode = parseIntSafety(exceptionCodeString);
            if (exceptionCode == 0) {
                if (this.listener != null) {
                    this.listener.onLoginGPCPassportResult(GPCException.exception("114101").underlyingException(exException), null);
                }
                return;
            } else if (900 < exceptionCode &&
                    exceptionCode < 1000) {
                if (this.listener != null) {
                    this.listener.onLoginGPCPassportResult(
                            GPCException.exception("114102").underlyingException(exException), null);
                }
            } else if (exceptionCode > 1000) { // 用户取消或授权失败错误
                if (exceptionCode == CANCEL_CODE) {
                    if (this.listener != null) {
                        this.listener.onLoginGPCPassportResult(
                                GPCException.exception("114103").underlyingException(exException), null);
                    }
                    return;
                } else {
                    // Default for codes above 1000 that are neither cancel nor auth failure.
                    String code = "114105";
                    if (exceptionCode == AUTH_FAILED_CODE) {
                        code = "114104";
                    }
                    if (this.listener != null) {
                        this.listener.onLoginGPCPassportResult(
                                GPCException.exception(code).underlyingException(exException), null);
                    }
                }
            } else {
                if (this.listener != null) {
                    this.listener.onLoginGPCPassportResult(
                            GPCException.exception("114105").underlyingException(exException), null);
                }
            }

        } else if (RESULT_CODE_CANCEL == resultCode) { // Webview 关闭操作（点击关闭、返回键）
            // Closing the page or backing out of its history ends here; 114103 serves as both the
            // error and its underlying exception.
            if (this.listener != null) {
                this.listener.onLoginGPCPassportResult(
                        GPCException.exception("114103").underlyingException(
                                GPCException.exception("114103")), null
                );
            }
        } else {
            // Reached for result codes the web activity never sets, provided the intent still has
            // extras.
            if (this.listener != null) {
                this.listener.onLoginGPCPassportResult(
                        GPCException.exception("114101").underlyingException(
                                GPCException.exception("114101")), null
                );
            }
        }

        // Dropping the listener after a dispatch stops a repeated result from calling it again;
        // the branches above that return early skip this step and keep it.
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Must be set before login, which reads behavior when it launches.
     */
    public void setBehavior(GPCPassportLoginBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Read only when login builds the proxy, so set it beforehand.
     */
    public void setHeaderBackground(String headerBackground){
        this.headerBackground = headerBackground;
    }
}
