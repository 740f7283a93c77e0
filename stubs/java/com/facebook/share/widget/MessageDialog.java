package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;

/** Stand-in for the Facebook SDK's Messenger share dialog: a share dialog sent as a message. */
public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Message);
    }
}
