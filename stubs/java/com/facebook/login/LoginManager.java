package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login manager (a sign-in service not rebuilt here). A login starts
 * Facebook's login screen (action {@link #ACTION_LOGIN}, extras "app_id" and "permissions") for a
 * result; the result that screen gives back through the activity's onActivityResult and the
 * CallbackManager decides: extras "access_token" (with "user_id", "name", "expires_in" seconds) mean
 * logged in, "error" means failed, anything else cancelled. A login sets the current token and
 * profile; logOut clears them.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.sdk.LOGIN";

    private static LoginManager instance;
    private List<String> pendingPermissions = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        finishLogin(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("app_id", FacebookSdk.getApplicationId())
                .putStringArrayListExtra("permissions", new ArrayList<>(pendingPermissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            long expiresIn = data.getLongExtra("expires_in", 60L * 24 * 3600);
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), FacebookSdk.getApplicationId(),
                    data.getStringExtra("user_id"), pendingPermissions, new Date(System.currentTimeMillis() + expiresIn * 1000));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(token.getUserId(), data.getStringExtra("name")));
            callback.onSuccess(new LoginResult(token, token.getPermissions()));
        } else {
            callback.onCancel();
        }
    }
}
