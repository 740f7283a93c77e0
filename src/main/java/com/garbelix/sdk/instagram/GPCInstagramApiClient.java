/*
 * Fetches the list of Instagram accounts that the token's owner follows. It calls the follows
 * endpoint on a task run by SDKTask.excuteForTimeConsuming and turns each entry of the reply's
 * "data" array into a GPCInstagramFriend. The result goes back through FriendsRequestListener. The
 * listener gets a full list with no exception on success. On any exception during the request or
 * parsing it gets exception code 101 and a null list.
 */
package com.garbelix.sdk.instagram;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.instagram.helper.GPCInstagramJSONParser;
import com.garbelix.sdk.instagram.models.GPCInstagramFriend;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCInstagramApiClient {
    public static final String LOG_TAG = "InstagramApiClient";
    // Instagram JSON keys
    public static final String TAG_ID = "id";
    public static final String TAG_USERNAME = "username";
    public static final String TAG_PROFILE_PICTURE = "profile_picture";
    public static final String TAG_FULL_NAME = "full_name";
    public static final String TAG_DATA = "data";


    public String baseUrl = "https://api.instagram.com/v1";
    public String followsPath = "/users/self/follows";
    public String accessToken;

    public interface FriendsRequestListener{
        void onFinished(GPCException e,List<GPCInstagramFriend> friends);
    }


    public GPCInstagramApiClient(String accessToken){
        this.accessToken = accessToken;
    }


    public void requestFriends(final FriendsRequestListener listener) {
        SDKTask task = new SDKTask();
        task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {
            @Override
            public Void run() throws Exception {
                try {
                    List<GPCInstagramFriend> list = new ArrayList<GPCInstagramFriend>();
                    GPCInstagramJSONParser parser = new GPCInstagramJSONParser();
                    JSONObject jsonObject = parser.getJSONFromUrlByGet(baseUrl + followsPath + "?access_token=" + accessToken);
                    JSONArray array = jsonObject.getJSONArray(TAG_DATA);
                    // Each entry must have all four keys. getString throws when one is missing,
                    // which jumps to the catch and drops every friend parsed so far.
                    for (int i = 0; i < array.length(); i++) {
                        GPCInstagramFriend gpcInstagramFriend = new GPCInstagramFriend();
                        JSONObject object = array.getJSONObject(i);
                        gpcInstagramFriend.userName = object.getString(TAG_USERNAME);
                        gpcInstagramFriend.profilePicture = object.getString(TAG_PROFILE_PICTURE);
                        gpcInstagramFriend.fullName = object.getString(TAG_FULL_NAME);
                        gpcInstagramFriend.id = object.getString(TAG_ID);
                        list.add(gpcInstagramFriend);
                    }
                    System.out.println("jsonObject::"+jsonObject);
                    listener.onFinished(GPCException.noneException(),list);
                }catch (Exception e){
                    LogUtils.e(LOG_TAG, "", e);
                    // Callers get null, not an empty list, on failure, so they must check the
                    // exception before using the list.
                    listener.onFinished(GPCException.exception("101"),null);
                }
                // The runnable's type is Void, so nothing is returned. Results reach the caller
                // only through the listener.
                return null;
            }
        },null);
    }
}
