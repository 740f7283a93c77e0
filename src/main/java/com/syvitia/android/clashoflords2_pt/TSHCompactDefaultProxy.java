package com.syvitia.android.clashoflords2_pt;

import android.text.TextUtils;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;

/**
 * The game's answers to the ops pages: its game id, the player's id and key as the game keeps them
 * (read through payV2.ColContext), and the web SSO token of the SDK's current session.
 */
public class TSHCompactDefaultProxy implements OperationsCompatProxy {

    @Override
    public String getUserId() {
        String iggId = payV2.getIggID();
        // Until the game has its own id, the SDK session's user id is used, or "" with no session.
        if (TextUtils.isEmpty(iggId)) {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            return session == null ? "" : session.getUserId();
        }
        return iggId;
    }

    @Override
    public String getGameId() {
        return payV2.GameId;
    }

    @Override
    public String getSecretKey() {
        return payV2.getSignKey();
    }

    @Override
    public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (session == null) {
            // "-1" as the code means there is no session.
            listener.onComplete("-1", "");
            return;
        }
        // A null code means the token was obtained.
        session.requestSSOTokenForWeb("OPS_WEB", (error, token) ->
                listener.onComplete(error.isOccurred() ? error.getCode() : null, token));
    }
}
