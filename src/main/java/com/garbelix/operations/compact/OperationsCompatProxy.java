package com.garbelix.operations.compact;

/**
 * What the host game tells the ops side: who is playing, in which game, and how to get a web SSO
 * token.
 */
public interface OperationsCompatProxy {

    String getUserId();

    String getGameId();

    String getSecretKey();

    /**
     * The token arrives through listener, not as a return value.
     */
    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    interface GetWebSSOTokenListener {
        void onComplete(String error, String token);
    }
}
