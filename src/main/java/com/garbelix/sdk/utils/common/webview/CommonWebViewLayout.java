/*
 * Hosts a WebView with a title bar (back and close buttons, title, load progress) and an error
 * panel with a reload button, and drives them from page-load events and calls made through a
 * JavaScript bridge. Each load through loadUrl shows the web panel and starts a 30-second timer. A
 * finished page or a load error cancels the timer. If it runs out, run() stops loading and shows
 * the error panel. The isWebError flag, set when the panel switches, feeds the back-button
 * visibility check. Load and close events are then passed on to an optional WebViewState.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.GPCSDKFundamental;
import com.garbelix.sdk.R;
import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.i18n.GPCI18NItem;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * Acts as the click listener for all three buttons and as the Runnable posted to taskHandler for
 * the load timeout, so removeCallbacks(this) cancels every pending timeout at once.
 */
public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener, Runnable {

    /**
     * setWebViewNavBarButtonStyle compares only against the black value; the white value, any
     * other string and null all select the normal icons.
     */
    public static final String NAVBAR_BUTTON_STYLE_BLACK = "0";
    public static final String NAVBAR_BUTTON_STYLE_WHITE = "1";

    public ImageView backBtn;
    public ImageView closeBtn;
    /**
     * Optional; every use checks for null, so without it events are only handled locally.
     */
    private WebViewState webViewState;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutWebView;
    private RelativeLayout layoutError;
    private String TAG = "CommonWebViewLayout";
    private WebView webView;
    private TextView titleTextView;
    private JavaScriptHandler javaScriptHandler;
    /**
     * The last URL passed to either loadUrl, replayed by reLoad.
     */
    private String url;
    /**
     * Set only by the two-argument loadUrl, so a later one-argument load leaves the previous
     * headers here and reLoad will send them with the new URL.
     */
    private Map<String, String> httpHeaders;
    private WebViewProvider provider;
    private Context context;
    /**
     * True while the error panel is shown; a page with history still keeps the back button hidden
     * while this is set.
     */
    private boolean isWebError = false;
    private Handler taskHandler;

    /**
     * initView must run before webViewInit because webViewInit configures the WebView that
     * initView looks up; the provider must already be non-null here since webViewInit reads it.
     */
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        this.context=context;
        this.provider = provider;
        initView(context);
        webViewInit(context);
        // The timeout Handler is bound to the constructing thread's Looper, and
        // stopLoadIfNeedByTimeout can only run after this assignment.
        taskHandler = new Handler(Looper.myLooper());
    }

    private void initRTLUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // When the current i18n item's locale equals that of GPCI18NItem.ARB, the back icon is
            // mirrored horizontally with scaleX -1; any other locale restores 1.
            if (GPCI18NHelper.getCurrentI18NItem().getLocale().equals(GPCI18NItem.ARB.getLocale())) {
                backBtn.setScaleX(-1f);
            } else {
                backBtn.setScaleX(1f);

            }
        }
    }

    private ProgressBar progressBar;
    private TextView reloadFailText;
    private TextView reloadBtn;
    private void initView(Context context) {


        // Inflating with this as the root attaches the layout's views to this RelativeLayout,
        // which is why the findViewById calls below resolve.
        View.inflate(context, R.layout.gpc_a_common_webview, this);
        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);
        webView = findViewById(R.id.webview_web);
        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);

        titleTextView = findViewById(R.id.webview_title);
        progressBar = findViewById(R.id.webview_content_load_progress);
        reloadFailText = findViewById(R.id.webview_text_reload);
        reloadBtn = findViewById(R.id.webview_btn_reload);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        // Starts hidden; the progress and page-finished handlers show it once the WebView has
        // history.
        backBtn.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backBtn.setBackground(ContextCompat.getDrawable(context,R.drawable.gpc_a_bg_ripple_gray_radius_100));
            closeBtn.setBackground(ContextCompat.getDrawable(context,R.drawable.gpc_a_bg_ripple_gray_radius_100));
            // The cast requires this drawable resource to inflate as a RippleDrawable on API 21
            // and above.
            RippleDrawable drawable=(RippleDrawable) ContextCompat.getDrawable(context,R.drawable.gpc_a_bg_ripple_gray);
            reloadBtn.setBackground(drawable);
        }
        reloadBtn.setText(GPCI18NHelper.getString("gpc_a_webview_reload"));
        reloadFailText.setText(GPCI18NHelper.getString("gpc_a_webview_load_failed"));
        initRTLUI();
    }
    private void showErrorView(){
        isWebError =true;
        layoutWebView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }
    private void showWebView(){
        isWebError =false;
        layoutWebView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    private void webViewInit(Context context) {
        javaScriptHandler = new JavaScriptHandler(context, webView);
        // Every callback posts its work to this view's message queue, so view changes run on the
        // UI thread whichever thread the handler calls from.
        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onClose() {
                CommonWebViewLayout.this.post(()->{
                    if (webViewState != null) {
                        webViewState.closeButtonClickListener();
                    }

                });

            }

            @Override
            public void onSetNavBarBackGround(String color) {

                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // parseColor accepts forms like "#FF0000" (giving 0xFFFF0000) and
                            // throws for unknown strings; the exception is caught and logged, and
                            // the header keeps its colour.
                            int colorCode = Color.parseColor(color);
                            setHeaderViewBackgroundColor(colorCode);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "the color is illegal." + "error message is " + e.getMessage());
                        }
                    }
                });

            }

            @Override
            public void onSetTitle(String title) {

                CommonWebViewLayout.this.post(()->{

                    setTitle(title);

                });

            }

            @Override
            public void setNavBarBackButton(boolean isHidden) {

                CommonWebViewLayout.this.post(()->{
                    LogUtils.d(TAG, "JS setNavBarBackButton isHidden:" + isHidden);
                    setBackButtonHidden(isHidden);
                });

            }

            @Override
            public void setNavBarButtonStyle(String style) {

                CommonWebViewLayout.this.post(()->{
                    setWebViewNavBarButtonStyle(style);
                });
            }

            @Override
            public void setNavBarCloseButton(boolean close) {

                CommonWebViewLayout.this.post(()->{
                    LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + close);
                    // The flag is passed straight through as isHidden, so true hides the close
                    // button and false shows it.
                    setViewVisibility(closeBtn, close);
                });
            }

            @Override
            public void setTitleColor(String color) {

                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same parsing rule as the nav bar colour: an illegal string is logged
                            // and the title colour is left unchanged.
                            int colorCode = Color.parseColor(color);
                            setWebViewTitleColor(colorCode);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "the color is illegal." + "error message is " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void showWebErrorPage() {
                CommonWebViewLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorView();
                    }
                });
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages are never allowed to load plain-HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // The handler object is exposed to page scripts under the name the provider returns.
        webView.addJavascriptInterface(javaScriptHandler, provider.getJsName());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Replaces the whole default user agent with the provider's string rather than appending
        // to it.
        webSettings.setUserAgentString(provider.getUserAgent());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d(TAG, "onConsoleMessage" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; every lower value shows it and sets its position, so a
                // new load makes it reappear.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                // On API 21 and above the back button is updated during loading once progress
                // passes 70; older versions do this in onPageFinished instead. Example: on the
                // first page canGoBack is false, so the button stays hidden; after following a
                // link, at 71% canGoBack is true and isWebError false, so it becomes visible.
                if (android.os.Build.VERSION.SDK_INT > 20) {
                    if (newProgress > 70) {
                        LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack()+" ;isWebError:"+isWebError);
                        setBackButtonHidden(!view.canGoBack() || isWebError  ? true : false);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // In debug builds, plain-HTTP URLs produce a toast in both onPageFinished and
                // shouldOverrideUrlLoading.
                if(GPCSDKFundamental.isDebugMode() && !TextUtils.isEmpty(url) && url.startsWith("http:")){
                    Toast.makeText(context, "HTTP地址异常:"+url,Toast.LENGTH_SHORT).show();
                }
                // The page completed, so the pending timeout must not later stop loading and show
                // the error panel.
                cancelStopLoadTask();
                LogUtils.i(TAG,"onPageFinished:"+url);
                LogUtils.i(TAG, "onPageFinished Title:" + view.getTitle());
                if (android.os.Build.VERSION.SDK_INT <= 20) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack()+" ;isWebError:"+isWebError);
                    setBackButtonHidden(!view.canGoBack()|| isWebError?true:false);
                }

                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }


            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean isMainFrame = request.isForMainFrame();
                    // Only a main-frame failure switches to the error panel; failed subresources
                    // are just logged and forwarded. Loading about:blank clears the failed page
                    // from the WebView behind the panel.
                    if (isMainFrame) {
                        view.loadUrl("about:blank");
                        showErrorView();

                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }

                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status cancels the timeout but leaves the web panel showing
                // whatever the server returned.
                cancelStopLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }

                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);
                if(GPCSDKFundamental.isDebugMode() && !TextUtils.isEmpty(url) && url.startsWith("http:")){
                    Toast.makeText(context, "HTTP地址异常:"+url,Toast.LENGTH_SHORT).show();
                }
                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(view, url);
                }
                // Each navigation posts another timeout without removing earlier ones; any later
                // cancel clears all of them together.
                stopLoadIfNeedByTimeout();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void cancelStopLoadTask() {
        try {
            // removeCallbacks removes every pending posting of this Runnable, not just the most
            // recent one.
            taskHandler.removeCallbacks(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Writes the two device id headers into the caller's map and stores that same map, so a reload
     * sends them again and simply overwrites the same keys. With null headers no id headers are
     * added, and reLoad later takes the one-argument path.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        LogUtils.w(TAG, "loadUrl:" + url);
        if (headers != null) {
            headers.put("x-gpc-udid", ModulesManager.dataCenterModule().getGuestDeviceId());
            headers.put("x-gpc-uiid", GPCIdsManager.sharedInstance().getUIID());
        }
        this.url = url;
        this.httpHeaders = headers;
        // Clears isWebError and hides the error panel before the new attempt, so a reload starts
        // from the web panel.
        showWebView();
        webView.loadUrl(url, headers);
        // Starts the 30-second limit for this load; onPageFinished or an error callback cancels
        // it.
        stopLoadIfNeedByTimeout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webview_btn_back) {
            // With no history the back click does nothing; the close button is the way out.
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        } else if (v.getId() == R.id.webview_btn_close) {
            if (webViewState != null) {
                webViewState.closeButtonClickListener();
            }
        }
        else if (v.getId() == R.id.webview_btn_reload) {
            reLoad();
        }
    }
    /**
     * Reached from the error panel's reload button; replays the stored URL, and the stored headers
     * when there are any.
     */
    public void reLoad(){
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    // Runs when a page load exceeds the timeout.
    @Override
    public void run() {
        // Fires 30000 ms after the latest stopLoadIfNeedByTimeout unless a finish or error
        // callback removed it first; it stops the load and shows the error panel, which also keeps
        // the back button hidden.
        try {
            webView.stopLoading();
            showErrorView();
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoading", e);
        }
    }

    public void setBackBtnIcon(int resId) {
        backBtn.setImageResource(resId);
    }

    public void setBackButtonHidden(boolean isHidden) {
        setViewVisibility(backBtn, isHidden);
    }

    public void setCloseBtnIcon(int resId) {
        closeBtn.setImageResource(resId);
    }

    public void setHeaderBackgroundColor(String color) {
        // Unlike the JavaScript path, an unparsable colour here throws to the caller instead of
        // being logged.
        int colorCode = Color.parseColor(color);
        setHeaderViewBackgroundColor(colorCode);
    }

    public void setHeaderViewBackgroundColor(int color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + color);
        layoutTitle.setBackgroundColor(color);
    }

    public void setTitle(String text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }


    /**
     * Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the title bar; true
     * hides, false shows.
     */
    public void setViewVisibility(View button, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);
        if (isHidden) {
            button.setVisibility(INVISIBLE);
        } else {
            button.setVisibility(VISIBLE);
        }
    }

    public void setWebViewNavBarButtonStyle(String style) {
        if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
            backBtn.setImageResource(R.drawable.gpc_a_icon_webview_back_dark);
            closeBtn.setImageResource(R.drawable.gpc_a_icon_webview_close_dark);
        } else {
            backBtn.setImageResource(R.drawable.gpc_a_icon_webview_back_normal);
            closeBtn.setImageResource(R.drawable.gpc_a_icon_webview_close_normal);
        }
    }

    public void setWebViewState(WebViewState state) {
        this.webViewState = state;
    }

    public void setWebViewTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void stopLoadIfNeedByTimeout() {
        try {
            // 30 * 1000 = 30000 ms; the Runnable posted is this layout, whose run() handles the
            // timeout.
            taskHandler.postDelayed(this, 30 * 1000);
        } catch (Exception e) {
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    /**
     * Read only once, during construction, for the bridge name and the user agent.
     */
    public interface WebViewProvider {
        String getJsName();

        String getUserAgent();

    }

    /**
     * Receives each event after the layout has done its own handling, such as the error panel and
     * cancelling the timeout; the close callback is also used when a page script asks to close.
     */
    public interface WebViewState {

        void closeButtonClickListener();

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void shouldOverrideUrlLoading(WebView view, String url);


    }

    /**
     * Does not touch httpHeaders, so headers from an earlier two-argument load stay stored for
     * reLoad.
     */
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        showWebView();
        webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

}
