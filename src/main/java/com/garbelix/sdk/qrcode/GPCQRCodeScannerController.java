/*
 * Lets only one QR scan screen be open at a time. present stores the caller's listener, sets the
 * presenting flag and starts the scanner activity with the config as an extra. Scan events reach
 * the caller through forwardingListener, which getQrCodeResultListener returns. A forwarded cancel
 * or a call to close clears the flag and the listener so that present can run again, and close
 * also sends a "close" broadcast within the app.
 */
package com.garbelix.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GPCQRCodeScannerController {
    public static final String TAG = "QrCodeController";
    /**
     * Set on the first call to sharedInstance() and null until then; it is public, so it can also
     * be read directly.
     */
    public static GPCQRCodeScannerController sharedInstance;
    public interface QRCodeResultListener {
        int CANCEL_USER = 0x01;  //用户点击取消按钮
        int CANCEL_PROGRAMME = 0x02;  //关闭二维码扫码界面
        void onCancel(int reason);
        void onResult(String result);
    }
    //用于控制是否在二维码扫码过程中
    public AtomicBoolean presenting = new AtomicBoolean(false);

    /**
     * The current caller's listener, replaced by each accepted present; it is null when idle,
     * after close, or after a cancel has been forwarded.
     */
    public QRCodeResultListener resultListener;

    /**
     * Clears the state before broadcasting, so any later scan events are forwarded to nobody; the
     * caller's onCancel is not invoked. setPackage limits delivery to receivers in this app.
     */
    public void close(Activity activity) {
        presenting.set(false);
        resultListener = null;
        Intent intent = new Intent();
        intent.setAction("close");
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    public static GPCQRCodeScannerController sharedInstance() {
        if (sharedInstance == null) {
            synchronized (GPCQRCodeScannerController.class) {
                if (sharedInstance == null) {
                    sharedInstance = new GPCQRCodeScannerController();
                }
            }
        }
        return sharedInstance;
    }

    public QRCodeResultListener getQrCodeResultListener() {
        return forwardingListener;
    }

    /**
     * Gives the scanner one stable object while the real listener changes with each present.
     * onResult leaves the session open, so repeated results are all forwarded, while onCancel ends
     * the session.
     */
    public QRCodeResultListener forwardingListener = new QRCodeResultListener() {
        @Override
        public void onCancel(int reason) {
            if (resultListener != null) {
                resultListener.onCancel(reason);
            }
            // The reset runs after the forward, so a present called from inside the caller's
            // onCancel still sees presenting as true and is dropped.
            presenting.set(false);
            resultListener = null;
        }

        @Override
        public void onResult(String result) {
            if (resultListener != null) {
                resultListener.onResult(result);
            }
        }
    };

    /**
     * A call made while a session is active is only logged, and its listener is never called. A
     * null params is still put as the extra; it only skips the transition override.
     */
    public void present(Activity activity, GPCQRCodeScannerConfig params, QRCodeResultListener listener) {
        boolean isPresenting = presenting.get();
        if (isPresenting) {
            //二维码扫码过程中，防并发调用
            LogUtils.w(TAG, "QrCode is presenting");
            return;
        }

        presenting.set(true);
        resultListener = listener; //注入存放
        Intent intent = new Intent(activity, GPCQRCodeScannerActivity.class);
        intent.putExtra("scanner_config", params);
        Activity targetActivity = activity;
        targetActivity.startActivity(intent);
        int in = params == null ? 0 : params.activityInAnimationResId;
        int out = params == null ? 0 : params.activityOutAnimationResId;
        // Both animation ids must be nonzero; for example, in set with out 0 keeps the default
        // transition.
        if (in != 0 && out != 0) {
            activity.overridePendingTransition(in, out);
        }

    }
}
