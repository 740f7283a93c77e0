/*
 * Declares lifecycle callbacks: onCreate takes a MainStub and Context, onStartUp a configuration
 * provider, onDestroy nothing.
 */
package com.garbelix.sdk.kit.stub;

import app.stubs.MainStub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;

public interface Stub {
    void onCreate(MainStub mainStub, Context context);

    void onDestroy();

    void onStartUp(GPCConfigurationProvider configurationProvider);
}
