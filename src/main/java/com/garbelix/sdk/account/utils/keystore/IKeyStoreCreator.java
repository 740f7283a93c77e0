package com.garbelix.sdk.account.utils.keystore;

import android.content.Context;

import java.security.Key;

/**
 * Gives the AES key that KeystoreStorage encrypts with, kept in the device keystore under an alias.
 */
public interface IKeyStoreCreator {
    /**
     * May return null when there is no key, as KeyStoreCreatorEmptyImpl does.
     */
    Key getKey(Context context, String alias) throws Exception;

    void init() throws Exception;
}
