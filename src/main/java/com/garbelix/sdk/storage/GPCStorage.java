/*
 * Lazily gets the CDN uploader from MiscFactory on the first getCDNUploader call and caches it in
 * the public field for later calls.
 */
package com.garbelix.sdk.storage;

import com.garbelix.sdk.utils.factory.MiscFactory;

public class GPCStorage {

    public GPCCDNUploader cdnUploader;

    public GPCCDNUploader getCDNUploader() {
        if (cdnUploader == null) {
            cdnUploader = MiscFactory.getCDNUploader();
        }
        return cdnUploader;
    }
}
