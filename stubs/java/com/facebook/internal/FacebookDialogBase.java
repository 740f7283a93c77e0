package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

/**
 * Stand-in for the Facebook SDK's dialog base (a social service not rebuilt here): show() starts
 * Facebook's dialog screen for a result (action "com.facebook.sdk.DIALOG", extra "dialog" naming
 * it, "app_id", and the content's extras); the result that comes back through the CallbackManager
 * is an error when it holds "error", a success when RESULT_OK, else a cancel.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {

    public static final String ACTION_DIALOG = "com.facebook.sdk.DIALOG";

    protected final Activity activity;
    private final CallbackManagerImpl.RequestCodeOffset kind;

    protected FacebookDialogBase(Activity activity, CallbackManagerImpl.RequestCodeOffset kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(kind.toRequestCode(), new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(toResult(data == null ? new Intent() : data));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public boolean canShow(CONTENT content) {
        return content != null;
    }

    public void show(CONTENT content) {
        if (!canShow(content)) {
            throw new FacebookException("Unable to show the " + kind + " dialog for this content");
        }
        Intent intent = new Intent(ACTION_DIALOG).putExtra("dialog", kind.name()).putExtra("app_id", FacebookSdk.getApplicationId());
        putContent(intent, content);
        activity.startActivityForResult(intent, kind.toRequestCode());
    }

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT toResult(Intent data);
}
