/*
 * Callback that receives a loaded real-name verification backup together with the error status of
 * the load.
 */
package com.garbelix.sdk.realname.service;

import realname.backup.RealNameVerificationBackup;

import com.garbelix.sdk.error.GPCException;

public interface LoadBackupRealnameStateListener {
    void onResult(GPCException e, RealNameVerificationBackup realNameVerificationBackup);
}
