package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** Stand-in for the Facebook SDK's share dialog: it shares an http(s) link ("link"); the result names "post_id". */
public class ShareDialog extends FacebookDialogBase<ShareLinkContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        this(activity, CallbackManagerImpl.RequestCodeOffset.Share);
    }

    ShareDialog(Activity activity, CallbackManagerImpl.RequestCodeOffset kind) {
        super(activity, kind);
    }

    @Override
    public boolean canShow(ShareLinkContent content) {
        Uri url = content == null ? null : content.getContentUrl();
        String scheme = url == null ? null : url.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void putContent(Intent intent, ShareLinkContent content) {
        intent.putExtra("link", content.getContentUrl().toString());
    }

    @Override
    protected Sharer.Result toResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
