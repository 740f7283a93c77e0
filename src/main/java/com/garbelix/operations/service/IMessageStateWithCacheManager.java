package com.garbelix.operations.service;

/**
 * Fetches the state an ops module shows in the game (entry, badge) for one user.
 */
public interface IMessageStateWithCacheManager<T> {
    /**
     * The answer arrives through callback, along with whether it came from cache.
     */
    void updateWithCache(String gameId, String userId, String ssoToken, OnUpdateResultWithCacheCallback<T> callback);
}
