/*
 * Builds the five x-gpc-* headers for one call, with a fresh timestamp and nonce each time. The
 * signature changes whenever the path, parameters, second, nonce or game id changes.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.util.MD5;
import com.garbelix.util.RandomUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Game id, protocol version, time, nonce, and a signature: the lower-case MD5 of
 * "path?k1=v1&k2=v2..." (params sorted by key) + timestamp + nonce + the game id's MD5.
 */
public class ServiceCallDefaultCommonHeadsBuilder implements IServiceCallCommonHeadsBuilder {
    private final String gameId;
    private final String gameIdMD5;
    private final String version;

    public ServiceCallDefaultCommonHeadsBuilder(String gameId, String gameIdMD5, String version) {
        this.gameId = gameId;
        this.gameIdMD5 = gameIdMD5;
        this.version = version;
    }

    @Override
    public Map<String, String> build(String path, Map<String, String> params) {
        // Whole seconds since the epoch, so calls made within the same second share a timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = RandomUtils.getRandomStringIncludeLowCaseAndNumber(16);
        StringBuilder content = new StringBuilder(path == null ? "" : path);
        String separator = "?";
        // TreeMap sorts the keys, so the signed text does not depend on the order of the caller's
        // map. For example, path "/p" with {b=2, a=1} gives "/p?a=1&b=2". Empty params add no "?",
        // and a null map throws NullPointerException.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            content.append(separator).append(e.getKey()).append('=').append(e.getValue());
            separator = "&";
        }
        // These are appended directly, with no separator, after the last parameter or the bare
        // path.
        content.append(timestamp).append(nonce).append(gameIdMD5);
        Map<String, String> heads = new HashMap<>();
        heads.put("x-gpc-game-id", gameId == null ? "" : gameId);
        heads.put("x-gpc-version", version);
        heads.put("x-gpc-timestamp", timestamp);
        heads.put("x-gpc-nonce", nonce);
        heads.put("x-gpc-sign", new MD5().getMD5ofStr(content.toString()).toLowerCase());
        return heads;
    }
}
