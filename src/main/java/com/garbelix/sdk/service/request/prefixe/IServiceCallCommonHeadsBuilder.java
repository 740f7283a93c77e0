package com.garbelix.sdk.service.request.prefixe;

import java.util.Map;

/**
 * The common heads of a service call to path with params.
 */
public interface IServiceCallCommonHeadsBuilder {
    /**
     * GPCSDKServiceCall merges the result after the default heads and before the request's own
     * heads.
     */
    Map<String, String> build(String path, Map<String, String> params);
}
