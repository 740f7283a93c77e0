/*
 * Uploads a local file to game storage through the legacy service client and reports the outcome
 * to an UploadListener. There are two upload forms. upload first asks the current session for a
 * web SSO token, then posts to the protracted CDN push path with that token.
 * uploadWithTimeValidity posts at once to the plain push path, with a day count. Both build the
 * same form fields (version, format, game id, optional timestamp in seconds, sign), using
 * computeSign when no sign is given, and UploadCallbackAdapter turns the client's file-post
 * callbacks into UploadListener calls.
 */
package app.storage;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.storage.service.StorageService;
import com.garbelix.sdk.storage.service.UploadListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class StorageServiceImpl implements StorageService {

	public static final String LOG_TAG = "StorageServiceAGImpl";

	/**
	 * Sent as the "v" form field on every upload request.
	 */
	public static final String API_VERSION = "3";
	/**
	 * Passed to postFile as the file type on every upload path, whatever the file holds.
	 */
	public static final String FILE_TYPE_VIDEO = "video";
	/**
	 * Sent as the "fo" form field on every upload request.
	 */
	public static final String FORMAT_STANDARD = "standard";

	/**
	 * Obtained once from the module service factory in the constructor and shared by all uploads
	 * made through this instance.
	 */
	public ILegacyServiceClient serviceClient;

	public StorageServiceImpl() {
	    this.serviceClient = ModulesManager.serviceFactory().getService();
    }

	/**
	 * Returns the lowercase hex MD5 of gameId, then fileName, then a fixed suffix, joined with no
	 * separator. Locale.US keeps the lowercasing independent of the device locale. The same game
	 * id and file name always give the same sign, and a null argument is concatenated as the text
	 * "null".
	 */
	public String computeSign(String gameId, String fileName) {
		MD5 md5 = new MD5();

		String string = gameId + fileName + "SIGN_SALT_PLACEHOLDER";

		return md5.getMD5ofStr(string).toLowerCase(Locale.US);
	}

    /**
     * Runs in two asynchronous steps. The form can only be built once the SSO token arrives, so
     * all request work sits inside the token callback. If the token request fails, the listener
     * gets onFailure and no post is made.
     */
    @Override
	public void upload(final String sourcePath, final String destPath,final String sign, final String gameId,
                       final long timestamp, final UploadListener listener) {
        // sso ：鉴权
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        session.requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException e, String ssoToken)
            {
                if (e.isOccurred()) {
                    LogUtils.e(LOG_TAG,
                            "request web sso token error.errorcode.");
                    e.printReadableUniqueCode();
                    listener.onFailure(e);
                    return;
                }
                HashMap<String, String> fileParameters = new HashMap<String, String>();
                HashMap<String, String> formParameters = new HashMap<String, String>();

                formParameters.put("v", StorageServiceImpl.API_VERSION);
                formParameters.put("fo", StorageServiceImpl.FORMAT_STANDARD);
                formParameters.put("g_id", gameId);
                // The timestamp is read as milliseconds and sent as whole seconds, so 5500 becomes
                // "5". Zero or negative values leave the field out.
                if (timestamp > 0) {
                    formParameters.put("timestamp", (timestamp / 1000) + "");
                }
                // A null or empty sign falls back to the value computed from gameId and destPath;
                // any other value is sent unchanged.
                if (TextUtils.isEmpty(sign)) {
                    formParameters.put("sign", computeSign(gameId, destPath));
                } else {
                    formParameters.put("sign", sign);
                }
                // The token is added only on this path, which targets the protracted CDN endpoint.
                formParameters.put("sso_token", ssoToken);

                // destPath is passed as the save name, and the adapter forwards start, progress
                // and results to the caller's listener.
                serviceClient.postFile("/storage/game_storage/protracted/cdn/push", sourcePath, destPath,
                        StorageServiceImpl.FILE_TYPE_VIDEO, fileParameters,
                        formParameters, new GPCDefaultRequestHeaders(), new UploadCallbackAdapter(listener));
            }
        });
    }

    /**
     * Unlike upload, no session token is requested. The form is built and the post is started at
     * once on the plain push endpoint, with the retention length sent as the "day" field.
     */
    @Override
    public void uploadWithTimeValidity(final String sourcePath, final String destPath, final String sign, final String gameId,
        final int days, final long timestamp, final UploadListener listener) {

        HashMap<String, String> fileParameters = new HashMap<String, String>();
        HashMap<String, String> formParameters = new HashMap<String, String>();

        formParameters.put("v", StorageServiceImpl.API_VERSION);
        formParameters.put("fo", StorageServiceImpl.FORMAT_STANDARD);
        formParameters.put("g_id", gameId);
        // The day count goes out as its decimal text, so 7 becomes "7".
        formParameters.put("day", days + "");

        if (timestamp > 0) {
            formParameters.put("timestamp", (timestamp / 1000) + "");
        }
        if (TextUtils.isEmpty(sign)) {
            formParameters.put("sign", computeSign(gameId, destPath));

        } else {
            formParameters.put("sign", sign);
        }

        serviceClient.postFile("/storage/game_storage/push", sourcePath, destPath,
                StorageServiceImpl.FILE_TYPE_VIDEO, fileParameters,
                formParameters, new GPCDefaultRequestHeaders(), new UploadCallbackAdapter(listener));
    }


    /**
     * 上传文件，需先获取 web sso token 鉴权，签名由本地计算。
     * @deprecated
     * @param fileUri
     * @param saveName
     * @param gameId
     * @param timestamp
     * @param listener
     */
    @Override
	@Deprecated()
    public void upload(final String fileUri, final String saveName, final String gameId, final long timestamp, final UploadListener listener) {
        // sso ：鉴权
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // Same flow as the newer upload, except that the sign is always computed here from gameId
        // and saveName; there is no way to pass one in.
        session.requestSSOTokenForWeb("TAG_STORAGE", new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException e, String ssoToken)
            {
                // Process ssoToken
                if (e.isOccurred()) {
                    LogUtils.e(LOG_TAG,
                            "request web sso token error.errorcode.");
                    e.printReadableUniqueCode();
                    listener.onFailure(e);
                    return;
                }
                HashMap<String, String> fileParameters = new HashMap<String, String>();
                HashMap<String, String> formParameters = new HashMap<String, String>();

                formParameters.put("v", StorageServiceImpl.API_VERSION);
                formParameters.put("fo", StorageServiceImpl.FORMAT_STANDARD);
                formParameters.put("g_id", gameId);
                if (timestamp > 0) {
                    formParameters.put("timestamp", (timestamp / 1000) + "");
                }
                // Here the sign always comes from computeSign over gameId and saveName.
                formParameters.put("sign", computeSign(gameId, saveName));
                formParameters.put("sso_token", ssoToken);

                serviceClient.postFile("/storage/game_storage/protracted/cdn/push", fileUri, saveName,
                        StorageServiceImpl.FILE_TYPE_VIDEO, fileParameters,
                        formParameters, new GPCDefaultRequestHeaders(), new UploadCallbackAdapter(listener));
            }
        });
    }

    /**
     * 上传文件，并设置有效期 day 天，不需要异步获取鉴权 token，签名由本地计算。
     * @deprecated
     * @param fileUri
     * @param saveName
     * @param gameId
     * @param day
     * @param timestamp
     * @param listener
     */
    @Override
    @Deprecated()
    public void uploadWithTimeValidity(String fileUri, String saveName,
        String gameId, int day, long timestamp,
        UploadListener listener) {

        // Matches the newer uploadWithTimeValidity, except that the sign is always computed from
        // gameId and saveName.
        HashMap<String, String> fileParameters = new HashMap<String, String>();
        HashMap<String, String> formParameters = new HashMap<String, String>();

        formParameters.put("v", StorageServiceImpl.API_VERSION);
        formParameters.put("fo", StorageServiceImpl.FORMAT_STANDARD);
        formParameters.put("g_id", gameId);
        formParameters.put("day", day + "");

        if (timestamp > 0) {
            formParameters.put("timestamp", (timestamp / 1000) + "");
        }
        formParameters.put("sign", computeSign(gameId, saveName));

        serviceClient.postFile("/storage/game_storage/push", fileUri, saveName,
                StorageServiceImpl.FILE_TYPE_VIDEO, fileParameters,
                formParameters, new GPCDefaultRequestHeaders(), new UploadCallbackAdapter(listener));
    }

    /**
     * Adapts the client's file-post callbacks to a single UploadListener and logs each event. Each
     * failure callback and each failed parse ends in one onFailure call.
     */
    public static class UploadCallbackAdapter implements ILegacyServiceClient.FilePostListener {

		public final UploadListener listener;

		public UploadCallbackAdapter(UploadListener callback) {
			this.listener = callback;
		}

	    @Override
	    public void onStart() {
	        LogUtils.d(LOG_TAG, "onStart");
	        listener.onStart();
	    }

	    @Override
	    public void onProgress(long finishedBytes, long totalBytes) {
	        LogUtils.d(LOG_TAG, "upload file:" + finishedBytes + "/" + totalBytes);
	        listener.onProgress(finishedBytes, totalBytes);
	    }

	    @Override
	    public void onConnectionError(GPCException e) {
	        LogUtils.e(LOG_TAG, "onConnectionError request failed.");
	        e.printReadableUniqueCode();
            listener.onFailure(e);
	    }

	    @Override
	    public void onRemoteServiceFailure(GPCException e, HTTPResponse httpResponse) {
	        LogUtils.e(LOG_TAG, "onRemoteServiceFailure request failed.");
	        e.printReadableUniqueCode();
            listener.onFailure(e);
	    }

	    @Override
	    public void onSuccess(HTTPResponse httpResponse) {
	        try {
	            // The body is parsed as a general response, and its success flag decides between
	            // onSuceess and onFailure, even though the HTTP callback already reported success.
	            GPCGeneralResponse response = GPCGeneralResponse.generator(httpResponse.getBody().getString());
	            if (response.isSuccess()) {
	                LogUtils.d(LOG_TAG, "upload file success.");
                    listener.onSuceess(response.getData());
	            } else {
	                LogUtils.d(LOG_TAG, "upload file failure.");
                    GPCException ue = response.createException();
                    ue.printReadableUniqueCode();
                    // A server-side failure is reported as a code "8000" exception that wraps the
                    // server's own exception, so callers see one outer code and the detail is kept
                    // underneath.
                    listener.onFailure(GPCException.exception("8000").underlyingException(ue));
	            }
	        } catch (JSONException e) {
	            LogUtils.e(LOG_TAG, "", e);
                // A body that cannot be parsed as JSON becomes a code "5001" failure; the parse
                // exception itself is only logged.
                listener.onFailure(GPCException.exception("5001"));
	        }
	    }
	}
}
