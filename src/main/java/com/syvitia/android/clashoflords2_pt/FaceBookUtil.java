/*
 * Wraps Facebook SDK login, friend lists, link sharing and game requests for the game activity,
 * and reports results to the jniCallback object handed in at onCreate. A single instance is
 * created lazily by getInstance. onCreate must run before any other call: it stores the activity
 * (cast to col) and the callback in static fields, creates the CallbackManager and registers the
 * login, share, message and game-request listeners on it. The activity must then forward
 * onActivityResult so the SDK can deliver results to those listeners. Login runs from
 * onClickLogin, or from the login listener, into fetchUserInfo, which returns the token and
 * profile JSON. The invitable-friends list is delivered page by page: parseFriendListData reports
 * each page and follows the "next" URL on a new thread through executeHttpGet, which feeds back
 * into parseFriendListData.
 */
package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookUtil {

    private static final String ADDITIONAL_PERMISSIONS = "publish_actions";
    private static final String s_FBTag = "col2_facebook";
    /**
     * Stays null until onCreate runs, so onActivityResult called before onCreate throws
     * NullPointerException.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private MessageDialog messageDialog;
    private GameRequestDialog requestDialog;
    /**
     * Read permissions passed to the login dialog. onCreate sets them to public_profile through
     * SetFaceBookReadPermission(null).
     */
    private List<String> permissions;
    private FaceBookCallBackListener loginCallback = new FaceBookCallBackListener();
    private ShareCallBackListener shareCallback = new ShareCallBackListener();
    private GameRequestCallBackListener gameRequestCallback = new GameRequestCallBackListener();

    /**
     * Share and invite inputs, filled through the setters below. getLinkContent reads m_strLink,
     * and inviteFbFriends reads m_strInvateMsg and the comma-separated m_strInvateIds.
     */
    private String m_strLink;
    private String m_strCaption;
    private String m_strDesc;
    private String m_strPic;
    private String m_strInvateMsg;
    private String m_strInvateIds;
	/**
	 * Static so that the inner listener classes and the request callbacks can reach the activity
	 * and the native callback without an outer reference.
	 */
	private static col s_Instance;
	private static jniCallback s_jniCallback;

    public String getStrLink() {
        return m_strLink;
    }
    public void setStrLink(String Link) {
        this.m_strLink = Link;
    }
    public String getStrCaption() {
        return m_strCaption;
    }
    public void setStrCaption(String Caption) {
        this.m_strCaption = Caption;
    }
    public String getStrDesc() {
        return m_strDesc;
    }
    public void setStrDesc(String Desc) {
        this.m_strDesc = Desc;
    }
    public String getStrPic() {
        return m_strPic;
    }
    public void setStrPic(String Pic) {
        this.m_strPic = Pic;
    }
    public void setInvateMsg(String Msg) {
        this.m_strInvateMsg = Msg;
    }
    public void setInvateIds(String Ids) {
        this.m_strInvateIds = Ids;
    }

    private static FaceBookUtil mFaceBookLoginUtil;

    /**
     * Created on the first call and reused on every later call. The instance holds the dialogs and
     * listeners that onCreate registers.
     */
    public static FaceBookUtil getInstance(){
        if(mFaceBookLoginUtil == null){
            mFaceBookLoginUtil = new FaceBookUtil();
        }
        return mFaceBookLoginUtil;
    }

    /**
     * The activity must be a col, or the cast throws ClassCastException. Calling onCreate again
     * replaces the CallbackManager and the dialogs, and registers the login listener on the new
     * manager.
     */
    public void onCreate(Activity activity, jniCallback jniCallback){


		if (activity == null)
			throw new NullPointerException("login activity is null");
		s_Instance = (col) activity;
		s_jniCallback = jniCallback;

        SetFaceBookReadPermission(null);
        callbackManager = CallbackManager.Factory.create();
        // All dialogs share this one CallbackManager, so a single onActivityResult forward routes
        // each result to the listener registered for it.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        shareDialog = new ShareDialog(s_Instance);
        shareDialog.registerCallback(callbackManager, shareCallback);
        messageDialog = new MessageDialog(s_Instance);
        messageDialog.registerCallback(callbackManager, shareCallback);
        requestDialog = new GameRequestDialog(s_Instance);
        requestDialog.registerCallback(callbackManager, gameRequestCallback);
        createKey(activity);
    }

    /**
     * Computes a SHA digest of each signing certificate of the named package and logs it in
     * Base64. Any failure, such as the package not being found, is silently ignored, because the
     * result is only used for logging.
     */
    public void createKey(Activity activity){
        try {

            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    "com.syvitia.clashoflords2_pt", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.v(s_FBTag, "hash key: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Must be called from the activity's onActivityResult; without it the login, share and request
     * listeners never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickLogin(Activity activity){
        Log.v(s_FBTag, "login");
        try
        {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			// A valid, unexpired token skips the login UI and goes straight to fetchUserInfo.
			// Otherwise the result arrives at FaceBookCallBackListener.onSuccess, which also ends
			// in fetchUserInfo.
			if (accessToken != null && !accessToken.isExpired())
			{
				fetchUserInfo(accessToken);
			}
			else
			{
				LoginManager.getInstance().logInWithReadPermissions(s_Instance, permissions);
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    public void onClickSwitch(Activity activity){
        Log.v(s_FBTag, "switch");
        try
        {
			// Clears the SDK's local session first, so that the next onClickLogin finds no token
			// and shows the login dialog.
			LoginManager.getInstance().logOut();
            s_jniCallback.facebookSwitch();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    public void getfriends(){
    	if(!isLogin()){
    		Log.v(s_FBTag, "getfriends is not login!!!");
    	}

    	try
    	{
    		// Passes the raw /me/friends response JSON to facebookFriends. An error is only
    		// logged; the native side receives no failure callback from this method.
    		GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null,
    			    HttpMethod.GET, new GraphRequest.Callback() {
    					@Override
    					public void onCompleted(GraphResponse response) {
    					    JSONObject obj = response.getJSONObject();
    					    FacebookRequestError error = response.getError();

    					    if(error!=null) {
    						// error
                            Log.v(s_FBTag,"getfriends error: " + error.getErrorMessage());
    					    } else {
    						// success
    						String response2 = obj.toString();
                            s_jniCallback.facebookFriends(response2);
                            Log.v(s_FBTag,"getfriends response: " + response2);
    					    }
    					}
    			    }
    			);
    		meRequest.executeAsync();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }
	public void getPlayerFriends()
	{
	   	// Fails fast with fbPlayerFriendsFail when isLogin is false, so no request is made without
	   	// a token and a profile.
	   	if(!isLogin()){
			s_jniCallback.fbPlayerFriendsFail();
    		Log.v(s_FBTag, "getPlayerFriends is not login!!!");

            return;
    	}

		try
		{
			GraphRequest meRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
				@Override
				public void onCompleted(JSONArray userList, GraphResponse response)
				{
					if (response.getError() != null)
					{
					    // handle error
					    Log.v(s_FBTag, "getPlayerFriends error: " + response.getError().getErrorMessage());
						s_jniCallback.fbPlayerFriendsFail();
					    return;
			        }

					// Forwards the whole response object rather than the userList array, so the
					// native side receives the data array together with any paging block.
					JSONObject jsObj = response.getJSONObject();

					s_jniCallback.fbPlayerFriends(jsObj.toString());
					Log.v(s_FBTag, "getPlayerFriends response: " + jsObj.toString());
				}
			});
		// Requests only id and name, up to 500 friends. The parameters are set after construction
		// but before executeAsync, so they still apply.
		Bundle param = new Bundle();
		param.putString("fields", "id,name");
		param.putString("limit", "500");
		meRequest.setParameters(param);
		meRequest.executeAsync();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}

    public void getFriendList() {
    	if(!isLogin()){
            s_jniCallback.getfbFriendListFail();
    		Log.v(s_FBTag, "getFriendList is not login!!!");

            return;
    	}

    	try
    	{
        // Requests invitable friends with id, name and picture, up to 500 per page. A successful
        // response goes to parseFriendListData, which handles paging.
        GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", null,
        HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    JSONObject obj = response.getJSONObject();
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        // error
                        s_jniCallback.getfbFriendListFail();
                        Log.v(s_FBTag, "getFriendList error: " + error.getErrorMessage());
                    } else {
                        // success
                        String response2 = obj.toString();
                        parseFriendListData(response2);
                        Log.v(s_FBTag, "getFriendList response: " + response2);
                    }
                }
            }
        );
        Bundle param2 = new Bundle();
            param2.putString("fields", "id,name,picture");
            param2.putString("limit", "500");
            meRequest.setParameters(param2);
            meRequest.executeAsync();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }

    public void shareToFacebook() {
        // The link comes from m_strLink, so setStrLink must be called first.
        ShareLinkContent content = getLinkContent();
        try
        {
	        if (shareDialog.canShow(content)) {
	            shareDialog.show(content);
	        } else {
	            // If the dialog cannot show this content, failure is reported at once; otherwise
	            // the result arrives later through ShareCallBackListener.
	            s_jniCallback.shareCallback(0,0);
	        }
	    }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    public void inviteFbFriends() {
        try
        {
			// Splits the id list on commas, so "11,22" gives two recipients. A null id string
			// throws here; the catch prints the error and the native side gets no callback.
			final String [] ids = m_strInvateIds.split(",");
			GameRequestContent content = new GameRequestContent.Builder()
			.setMessage(m_strInvateMsg)
			.setRecipients(Arrays.asList(ids))
			.build();
			// When the dialog cannot be shown, the method returns without reporting anything to
			// the native side.
			if (GameRequestDialog.canShow()) {
				GameRequestDialog.show(s_Instance, content);
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

    }

    /**
     * A null permission means public_profile; any other value becomes a one-element permission
     * list.
     */
    private void SetFaceBookReadPermission(String permission){
        if(permission == null){
            permissions = Arrays.asList("public_profile");
        }else{
            permissions = Arrays.asList(permission);
        }
    }

    /**
     * Login failure codes sent to facebookLoginFail: 1 here, and 2 to 4 from fetchUserInfo.
     * Cancelling the login sends nothing to the native side.
     */
    private class FaceBookCallBackListener implements FacebookCallback<LoginResult> {
        public FaceBookCallBackListener() {
        }

        @Override
        public void onSuccess(LoginResult result) {
            Log.v(s_FBTag, "FaceBookCallBackListener response access token received");
            fetchUserInfo(result.getAccessToken());
        }

        @Override
        public void onCancel() {
            Log.v(s_FBTag, "FaceBookCallBackListener onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            Log.v(s_FBTag, "FaceBookCallBackListener login fail, msg:" + error.getMessage());
            s_jniCallback.facebookLoginFail(1);
        }
    }

    /**
     * Reports an invite result of 1 on success and 2 on error. A cancelled dialog is only logged.
     */
    private class GameRequestCallBackListener implements FacebookCallback<GameRequestDialog.Result> {
        public GameRequestCallBackListener() {
        }

        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            Log.d(s_FBTag, "GameRequest Success!");
            String id = result.getRequestId();
        	s_jniCallback.inviteFbFriendsCallBack(1);
        }

        @Override
        public void onCancel() {
            Log.d(s_FBTag, "GameRequest Canceled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(s_FBTag, String.format("GameRequest Error: %s", e.toString()));
		   	s_jniCallback.inviteFbFriendsCallBack(2);
        }
    }


    /**
     * Success reports (0,1) and error reports (0,0), the same pair shareToFacebook sends when the
     * dialog cannot show. Cancelling is only logged.
     */
    private class ShareCallBackListener implements FacebookCallback<Sharer.Result> {
        public ShareCallBackListener() {
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(s_FBTag, "share  Success!");
            s_jniCallback.shareCallback(0,1);
        }

        @Override
        public void onCancel() {
            Log.d(s_FBTag, "share Canceled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(s_FBTag, String.format("share  Error: %s", e.toString()));
            s_jniCallback.shareCallback(0,0);
        }
    }

    public void OnDestory(){
    }

    /**
     * Loads the profile for the token. Failure codes: 2 for a Graph error, 3 when no current token
     * exists, 4 for an exception inside the callback. An HTTP status other than 200 produces no
     * callback at all.
     */
    private void fetchUserInfo(final AccessToken token) {
        Log.v(s_FBTag, "fetchUserInfo");
        try
        {
			GraphRequest request = GraphRequest.newMeRequest(token,
		        new GraphRequest.GraphJSONObjectCallback() {
					@Override
		            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
		                try {
		                    if (response.getError() != null){
		                        s_jniCallback.facebookLoginFail(2);
		                    }else{
									int code = response.getConnection().getResponseCode();

		                        	if (code == 200){
		                            // success
		                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
		                            if (accessToken != null) {
		                            Log.v(s_FBTag, "fetchUserInfo userinfo:" + jsonObject.toString());
			                            // The token string sent back comes from
			                            // AccessToken.getCurrentAccessToken(), not from the token
			                            // argument, together with the profile JSON.
			                            s_jniCallback.facebookLogin(accessToken.getToken().toString(), jsonObject.toString());
			                        } else {
			                        	s_jniCallback.facebookLoginFail(3);
			                        }
								}
		                    }
		                } catch (Exception e) {
		                	s_jniCallback.facebookLoginFail(4);
		                }
		            }
		        }
			);
		    request.executeAsync();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    private ShareLinkContent getLinkContent(){
        // Only the content URL is set, so the caption, description and picture fields do not
        // affect the shared link.
        return  new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(m_strLink))
        .build();
    }

    /**
     * A token without a loaded Profile counts as not logged in, so the friend methods refuse to
     * run until the profile is available.
     */
    private boolean isLogin(){
        return AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null;
    }

    /**
     * Reports each page to getfbFriendList, with the boolean true meaning the final page. For
     * example, {"data":[...]} with no paging block is reported once with true. A page whose paging
     * block has a non-empty "next" is reported with false, and that next URL is fetched. A
     * JSONException is reported as the final page with the text as received.
     */
    private void parseFriendListData(String strObj){
        Log.v(s_FBTag, "parseFriendListData: " + strObj);
        try {
            JSONObject retobj = new JSONObject(strObj);
            if(!retobj.has("paging")){
                s_jniCallback.getfbFriendList(strObj,true);
                Log.v(s_FBTag, "parseFriendListData not contains paging");
                return;
            }
            final JSONObject pageobj = retobj.getJSONObject("paging");
            if(pageobj == null){
                s_jniCallback.getfbFriendList(strObj,true);
                Log.v(s_FBTag, "parseFriendListData paging is empty");
                return;
            }
            if(!pageobj.has("next")){
                s_jniCallback.getfbFriendList(strObj,true);
                Log.v(s_FBTag, "parseFriendListData not contains next");
                return;
            }
            final String strnext = pageobj.getString("next");
            if(strnext == null || strnext.isEmpty()){
                s_jniCallback.getfbFriendList(strObj,true);
                Log.v(s_FBTag, "parseFriendListData next is empty");
                return;
            }

            // The current page is reported before the next fetch starts, so pages arrive in order.
            // Later pages are reported from the background thread, not the thread that made the
            // first request.
            s_jniCallback.getfbFriendList(strObj,false);

            // fetch the next page off the calling thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        executeHttpGet(strnext);
                    } catch (Exception e) {
                        Log.v(s_FBTag, "parseFriendListData Runnable err: " + e.getMessage());
                        // Closes the sequence by resending this page flagged as final.
                        s_jniCallback.getfbFriendList(strObj,true);
                    }
                }
            }).start();
            Log.v(s_FBTag, "strnext: " + strnext);
        } catch (JSONException e) {
            Log.v(s_FBTag, "parseFriendListData JSONException err: " + e.getMessage());
            s_jniCallback.getfbFriendList(strObj,true);
        }
    }

    /**
     * Performs a plain blocking GET on a paging URL and joins the lines without separators, which
     * still leaves the JSON text intact, then hands the result back to parseFriendListData. Any
     * failure reports an empty string flagged as final. Each next page starts a fresh thread, so
     * the call stack does not grow with the page count.
     */
    public void executeHttpGet(String str) {
        BufferedReader buffer = null;
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        try {
            URL url = new URL(str);
            conn = (HttpURLConnection) url.openConnection();
            isr = new InputStreamReader(conn.getInputStream());
            buffer = new BufferedReader(isr);
            String inputLine = null;
            StringBuffer resultData = new StringBuffer();
            while ((inputLine = buffer.readLine()) != null) {
                resultData.append(inputLine);
            }
            parseFriendListData(resultData.toString());
        } catch (Exception e) {
            s_jniCallback.getfbFriendList("",true);
            e.printStackTrace();
        } finally{
            // Disconnects and closes the reader whether or not the read succeeded. Closing the
            // BufferedReader also closes the wrapped InputStreamReader.
            if(conn != null){
                conn.disconnect();
            }
            if(buffer != null){
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn = null;
            buffer = null;
        }
    }

}
