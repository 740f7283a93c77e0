package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: it sends "message" to "to" (the recipients'
 * ids); the result names the request id ("request") and who got it ("to").
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest);
    }

    /** The web dialog needs no Facebook app, so it can always show. */
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, GameRequestContent content) {
        new GameRequestDialog(activity).show(content);
    }

    @Override
    public boolean canShow(GameRequestContent content) {
        return content != null && content.getMessage() != null;
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra("message", content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
    }

    @Override
    protected Result toResult(Intent data) {
        return new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to"));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
