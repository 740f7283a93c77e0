package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;

import java.security.Key;

/**
 * Below API 18 there is no device keystore: no key, so KeystoreStorage stores nothing.
 */
public class KeyStoreCreatorEmptyImpl implements IKeyStoreCreator {
    @Override
    public Key getKey(Context context, String alias) {
        // A null key, so callers have to cope with having no key at all.
        return null;
    }

    @Override
    public void init() {
    }
}
