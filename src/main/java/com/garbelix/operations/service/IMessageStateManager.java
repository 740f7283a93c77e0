package com.garbelix.operations.service;

/**
 * Fetches the state an ops module shows in the game (entry, badge) for one user.
 */
public interface IMessageStateManager<T> {
    /**
     * The state arrives through callback, not as a return value.
     */
    void update(String gameId, String userId, String ssoToken, OnUpdateResultCallback<T> callback);
}
