/*
 * Sends texts to a translation endpoint and passes the parsed results to a listener. The
 * constructor fixes the game id, source and target languages and detect mode for the instance.
 * Each call turns these into request parameters through buildRequestParams, posts the texts as a
 * form field, and parses the reply in a callback. translate expects the reply's data as an array
 * and returns a list in the same order, while translateForNameTexts expects an object keyed by
 * name and returns a map with the same keys.
 */
package app.translation;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationServiceImpl implements TranslationService {

	public static final String LOG_TAG = "TranslationServiceAGImp";

	/**
	 * Obtained from the module service factory in the constructor and used by both translate
	 * methods.
	 */
	public ILegacyServiceClient serviceClient;
	public String gameId;
	public String target;
	public String source;
	/**
	 * Sent as detect "1" only when it equals 1. Any value other than 0 also makes both parsers
	 * read the "l" field of each result.
	 */
	public int    detectMode;

	public TranslationServiceImpl( String gameId, String source, String target , int detectMode) {
		this.gameId = gameId;
		this.source = source;
		this.target = target;
		this.detectMode = detectMode;
		serviceClient = ModulesManager.serviceFactory().getService();
	}

	/**
	 * The texts argument is not used, so the result is the same as buildRequestParams called with
	 * the other four values.
	 */
	public HashMap<String, String> buildRequestParamsWithDefault(String gameId, String source, String target ,int detectMode, String texts) {
		return buildRequestParams(gameId, source, target, detectMode);
	}

	@Override
	public void translate(final String texts,final int maxRetry,final int timeout,final TranslateListener listener) {
		// Parameters come from the instance fields rather than from arguments, so every call on
		// one instance uses the same languages and detect mode.
		HashMap<String, String> params = buildRequestParams(gameId, source, target, detectMode);
		HashMap<String, String> formmap = new HashMap<String, String>();
		formmap.put("texts", texts);
		final TranslateListener tListener = listener;
		ILegacyServiceClient.GeneralRequestListener callback = new ILegacyServiceClient.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCException error, Integer responseCode, String responseBody) {
				// A transport error is passed on unchanged and the body is not parsed.
				if (error.isOccurred()) {
					tListener.onFailed(error);
					return;
				}
				try {
					LogUtils.d(LOG_TAG, responseBody);
					JSONObject jo = new JSONObject(responseBody);
					// An "error" object in the body takes precedence over any data; its "code"
					// string is carried in a new exception.
					if ( !jo.isNull("error")) {
						GPCException gpce = GPCExceptionUtils.instantiatedException("250101", "10", jo.getJSONObject("error").getString("code"));
						tListener.onFailed(gpce);
					} else {
						JSONArray ja = jo.getJSONArray("data");
						List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
						for (int i1 = 0; i1 <  ja.length(); i1++)
						{
							JSONObject obj = ja.getJSONObject(i1);
							HashMap<String, String> ret = new HashMap<String, String>();
							// Each array element gives one map holding "t" and, when detectMode is
							// not 0, "l". With detectMode 1, data [{"t":"Hi","l":"en"}] gives
							// [{t=Hi, l=en}].
							ret.put("t", obj.getString("t"));
							if ( detectMode != 0 )
								ret.put("l", obj.getString("l"));
							retList.add(ret);
						}
						tListener.onTranslated(retList);
					}
				} catch (Exception e) {
					LogUtils.e(LOG_TAG, "", e);
					// Any parse problem lands here, such as a missing "t" or "l" or a non-array
					// data. The timeout argument appears only in this exception's detail.
					tListener.onFailed(GPCExceptionUtils.instantiatedException("250103", "20", String.valueOf(timeout)));
				}
			}
		};

		// The request uses a fixed 15000 and the caller's maxRetry; the timeout argument is not
		// passed to it.
		serviceClient.postRequest("/common/translation/get", params, formmap,
				15000, maxRetry,
				new GPCDefaultRequestHeaders(), callback);
	}

	@Override
	public void translateForNameTexts(final String texts,final int maxRetry,final int timeout,final TranslateForNameTextsListener listener) {
		HashMap<String, String> params = buildRequestParams(gameId, source, target, detectMode);

		HashMap<String, String> formmap = new HashMap<String, String>();
		formmap.put("texts", texts);

		final TranslateForNameTextsListener tnListener = listener;
		ILegacyServiceClient.GeneralRequestListener callback = new ILegacyServiceClient.GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(GPCException error, Integer responseCode, String responseBody) {
				if (error.isOccurred()) {
					tnListener.onFailed(error);
					return;
				}
				try {
					LogUtils.d(LOG_TAG, responseBody);
					JSONObject jo = new JSONObject(responseBody);
					if (!jo.isNull("error")) {
						GPCException gpce = GPCExceptionUtils.instantiatedException("250101", "10", jo.getJSONObject("error").getString("code"));
						tnListener.onFailed(gpce);
					} else {
						HashMap<String, HashMap<String, String>> ret_list = new HashMap<>();
						// Here data must be a JSON object. Each key becomes the key of the result
						// map, and its value is read like an array element in translate.
						JSONObject ja = jo.getJSONObject("data");
						Iterator<String> keys = ja.keys();
						while( keys.hasNext() )
						{
							String key = keys.next();
							JSONObject obj = ja.getJSONObject(key);
							HashMap<String, String> ret = new HashMap<String, String>();
							ret.put("t", obj.getString("t"));
							if ( detectMode != 0 )
								ret.put("l", obj.getString("l"));
							ret_list.put(key, ret);
						}
						tnListener.onTranslated(ret_list);
					}
				} catch (Exception e) {
					LogUtils.e(LOG_TAG, "", e);
					// As in translate, any parse failure reports the timeout value as the
					// exception detail.
					tnListener.onFailed(GPCExceptionUtils.instantiatedException("250103", "20", String.valueOf(timeout)));
				}
			}
		};

		serviceClient.postRequest("/common/translation/get", params, formmap,
				15000, maxRetry,
				new GPCDefaultRequestHeaders(), callback);
	}

	public HashMap<String, String> buildRequestParams(String gameId, String source, String target, int detectMode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameId", gameId);
		params.put("source", source);
		params.put("target", target);
		// Only exactly 1 sends "1"; 0, 2 or any other value sends "0".
		if ( detectMode == 1 )
			params.put("detect", "1");
		else
			params.put("detect", "0");

		return params;
	}
}
