/*
 * Connects a WebView page with native code in both directions. Methods marked with
 * @JavascriptInterface can be called from page script once this object is registered with the
 * WebView; most of them log the call and pass it to the listener, while the rest start an email, a
 * share or a native web view with the stored context. Unmarked methods go the other way and run
 * page functions through javascript: URLs. The listener has to be set before script calls any
 * method that forwards to it.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.util.LogUtils;

public class JavaScriptHandler {

    private Context context;
    private WebView webView;
    /**
     * Stays null until setJavaScriptListener is called; each method that forwards to it reads it
     * with no null check.
     */
    private IJavaScriptOperationListener javaScriptListener;
    private String TAG = "JavaScriptHandler";

    public JavaScriptHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void clearChatList() {
        // A javascript: URL runs its script in the page that is currently loaded, so chatList must
        // be defined there.
        webView.loadUrl("javascript:chatList.clear()");
    }

    @JavascriptInterface
    public void closeView() {
        LogUtils.i(TAG, "closeView(Javascript)");
        // WebView runs interface methods on its own bridge thread, not the main thread, so
        // listener code that changes views must post that work to the UI thread.
        javaScriptListener.onClose();

    }


    public void goBack() {
        webView.loadUrl("javascript:localHistory.goBack()");
    }

    public void onClose() {
        webView.loadUrl("javascript:onClose()");
    }

    @JavascriptInterface
    public void openNativeWeb(String url) {
        LogUtils.i(TAG, "web(Javascript) url:$url");
        // The URL from the page goes unchanged to WebViewUtils, together with the stored context.
        WebViewUtils.showURL(context, url);
    }

    @JavascriptInterface
    public void sendMail(String address, String title, String content, String failureURL) {
        LogUtils.i(TAG, "sendMail(Javascript) ");
        EmailUtils.sendEmailWithAllApps(context, address, title, content);
    }

    public void setJavaScriptListener(IJavaScriptOperationListener javaScriptListener) {
        this.javaScriptListener = javaScriptListener;
    }

    @JavascriptInterface
    public void setNavBarBackButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarBackButton(Javascript) " + isHidden);
        javaScriptListener.setNavBarBackButton(isHidden);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String color) {
        LogUtils.i(TAG, "setNavBarBackGround:" + color);
        javaScriptListener.onSetNavBarBackGround(color);


    }

    @JavascriptInterface
    public void setNavBarButtonStyle(String style) {
        LogUtils.i(TAG, "setNavBarButtonStyle: " + style);
        javaScriptListener.setNavBarButtonStyle(style);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarCloseButton(Javascript)");
        javaScriptListener.setNavBarCloseButton(isHidden);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.i(TAG, "setTitle(Javascript)" + title);
        javaScriptListener.onSetTitle(title);
    }

    @JavascriptInterface
    public void setTitleColor(String color) {
        LogUtils.i(TAG, "setTitleColor:" + color);
        javaScriptListener.setTitleColor(color);
    }

    @JavascriptInterface
    public void share(String title, String content, String url, String imgUrl) {
        LogUtils.i(TAG, "share(Javascript)");
        ShareUtils.share(context, title, content, url);
    }

    @JavascriptInterface
    public void showWebErrorPage() {
        LogUtils.i(TAG, "showWebErrorPage");
        javaScriptListener.showWebErrorPage();
    }

    public String methodName() {
        return "gpc";
    }

}
