/*
 * Gives each SDK cache its own folder under "gpc-cache" in the app's cache directory. The root is
 * only set in onPreInit, so the create methods rely on that phase having run first.
 */
package com.garbelix.sdk.utils.modules;

import com.garbelix.operations.migrate.utils.modules.cache.ICacheAsync;
import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.cache.FileCache;
import com.garbelix.sdk.utils.modules.cache.ICache;

import java.io.File;

/**
 * The SDK's caches, each a folder in the app's cache.
 */
public class CacheModule extends BaseModule {
    private File root;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // Until this runs, root is null and the folders below resolve as bare relative paths.
        root = new File(context.getCacheDir(), "gpc-cache");
    }

    public ICache createSigningStatusCache() {
        // Each call returns a new FileCache over the same folder.
        return new FileCache(new File(root, "signing-status"));
    }

    public ICache createItemsInStorePriceCache() {
        return new FileCache(new File(root, "items-in-store-price"));
    }

    public ICacheAsync createPrimeMemberUpdateCache() {
        // The prime-member cache is the only one wrapped as ICacheAsync; it is backed by its own
        // folder.
        return new ICacheAsync.Of(new FileCache(new File(root, "prime-member-update")));
    }
}
