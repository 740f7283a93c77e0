/*
 * Suppresses repeat requests: hasChanged reports false only when the same token, user id and game
 * id arrive within ten seconds of the last accepted call, and it records every accepted call.
 * reset zeroes the time so the next call is always accepted.
 */
package push.handler;

import android.content.Context;
import android.text.TextUtils;

public class RequestThrottle {
    public static final long THROTTLE_MS = 10000L;

    public String lastSsoToken = "";
    public String lastUserId = "";
    public String lastGameId = "";
    public long lastTimeMillis = 0L;

    public RequestThrottle(Context context) {
    }

    public void reset() {
        lastSsoToken = "";
        lastUserId = "";
        lastGameId = "";
        lastTimeMillis = 0L;
    }

    public boolean hasChanged(String ssoToken, String userId, String gameId) {
        long now = System.currentTimeMillis();
        boolean changed = true;
        // A rejected call does not refresh lastTimeMillis, so the window runs from the last
        // accepted call: after acceptance at 1000 ms, an identical call at 10999 is rejected and
        // one at 11000 is accepted.
        if (now - lastTimeMillis < THROTTLE_MS) {
            if (TextUtils.equals(ssoToken, lastSsoToken)
                    && TextUtils.equals(userId, lastUserId)
                    && TextUtils.equals(gameId, lastGameId)) {
                changed = false;
            }
        }
        if (changed) {
            remember(ssoToken, userId, gameId, now);
        }
        return changed;
    }

    public final void remember(String ssoToken, String userId, String gameId, long now) {
        lastSsoToken = ssoToken;
        lastUserId = userId;
        lastGameId = gameId;
        lastTimeMillis = now;
    }
}
