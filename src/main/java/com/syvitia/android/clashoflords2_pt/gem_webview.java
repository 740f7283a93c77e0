/*
 * Shows a single transparent WebView over the game activity inside a given pixel rectangle, loads
 * URLs into it and tears it down again. Every view change goes through runOnUiThread, and
 * setWebView queues removeWebView ahead of its own creation step, so any older WebView is gone
 * before a new one is built. The view and its LinearLayout container live in static fields that
 * all the methods share. init must supply the activity before any other call, and updateURL needs
 * a prior setWebView.
 */
package com.syvitia.android.clashoflords2_pt;

import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class gem_webview {
    /**
     * Activity set by init. Every other method dereferences it before any null check, so calling
     * them before init throws NullPointerException.
     */
    public static col s_OpenglActivity = null;
    /**
     * Both this and m_webLayout are nulled by removeWebView, so a null m_webView means no page is
     * showing and the next setWebView builds a fresh container.
     */
    public static WebView m_webView    = null;
    private static final int DEFAULT_KEYS_SEARCH_GLOBAL = 4;
    public static LinearLayout m_webLayout = null;

    public static void init(col openglactivity) {
        s_OpenglActivity = openglactivity;
        if(s_OpenglActivity == null)
            Log.e("init","s_OpenglActivity is null");

        if (s_OpenglActivity != null)
            CookieSyncManager.createInstance(s_OpenglActivity).sync();
    }

    public static void setWebView(final int x, final int y, final int width, final int height) {
        Log.d("webView", "showWebView");

        // This is queued before the creation runnable below, so on the UI thread the old view is
        // destroyed first; if it ran later, the m_webView check below would abort creation.
        removeWebView();

        s_OpenglActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("webView", "showWebView----x:" + Integer.toString(x));
                Log.d("webView", "showWebView----y:" + Integer.toString(y));
                Log.d("webView", "showWebView----width:" + Integer.toString(width));
                Log.d("webView", "showWebView----height:" + Integer.toString(height));

                if(s_OpenglActivity == null)
                    Log.e("webview","s_OpenglActivity is null");

                if (m_webLayout == null) {
                    m_webLayout = new LinearLayout(s_OpenglActivity);
                    m_webLayout.requestFocus();
                }

                m_webLayout.setBackgroundColor(Color.TRANSPARENT);
                // The container fills the whole activity, and the WebView's margins set below
                // place the page inside that area.
                s_OpenglActivity.addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                // A leftover WebView means no removal ran in between, so creation stops rather
                // than stacking a second view.
                if (m_webView != null) {
                    Log.e("webView","sorry you should remove pre webview");
                    return;
                }

                if (m_webLayout == null) {
                    Log.e("webView", "oh, no! m_webLayout is null");
                    return;
                }

                m_webView = new WebView(s_OpenglActivity);
                m_webView.setScrollContainer(true);
                // Requests focus on each press and release so the page can take keyboard input;
                // returning false still leaves the touch to the WebView's own handling.
                m_webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                        }
                        return false;
                    }
                });
                m_webLayout.addView(m_webView);
                // addView gave the view LinearLayout.LayoutParams, so the cast holds. x and y
                // become offsets from the container's top-left corner: x=100 and y=50 put the page
                // 100 px right and 50 px down.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
                layoutParams.leftMargin = x;
                layoutParams.topMargin  = y;
                layoutParams.width  = width;
                layoutParams.height = height;
                m_webView.setLayoutParams(layoutParams);

                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setSavePassword(false);
                m_webView.getSettings().setSaveFormData(false);

                try {
                    // Looked up by reflection so that where setLayerType does not exist the call
                    // is skipped silently; the other failures only print a stack trace.
                    Method method = m_webView.getClass().getMethod("setLayerType", new Class[]{Integer.TYPE, Paint.class});
                    method.invoke(m_webView, new Object[]{Integer.valueOf(1), null});
                } catch (NoSuchMethodException e2) {
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        // Any certificate error cancels the load instead of proceeding.
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false keeps link navigation inside this WebView rather than
                        // handing it to another app.
                        return false;
                    }

                });
            }
        });
    }

    public static void updateURL(final String url) {
        s_OpenglActivity.runOnUiThread(new Runnable() {
            public void run() {
                String address = url;
                // Needs a WebView created by setWebView. A call queued right after setWebView
                // still finds it, because both use the same UI-thread queue; with no WebView this
                // throws NullPointerException on the UI thread.
                m_webView.loadUrl(address);
            }
        });
    }

    public static void removeWebView() {
        s_OpenglActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (m_webView == null) {

                    return;
                }
                // Detaches, destroys and forgets the WebView, then drops the container reference
                // so the next setWebView creates a new layout.
                m_webLayout.removeView(m_webView);
                m_webView.destroyDrawingCache();
                m_webView.destroy();
                m_webView = null;

                m_webLayout.destroyDrawingCache();
                m_webLayout = null;
                Log.d("webView", "removeWebView secces");
            }
        });
    }

}
