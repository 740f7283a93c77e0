/*
 * Links the player's IGG id and sign key to billing and verifies purchase receipts with a server.
 * Both ids are cached in static fields and persisted through PreferencesUtils, and setIggID also
 * starts third-party SDKs and MyBillingImpl. verifyPayment first saves each receipt to a file
 * under the cache directory and then posts it; autoPay retries unverified files on a background
 * thread until they succeed or reach ITRY_SUM attempts. init must run before pay and setIggID,
 * because they use m_handler and s_colPay.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bellebex.MyBillingImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class payV2 {
	public static String GameId = "1034229902"; 
	public static final String m_payUrl = "";

	private static String IGGID_FILE = "coliggidfile.xml";
	public static final String IGGID_KEY_ID = "coliggid";	
	public static final String IGGSignKey_KEY_ID = "coliggsignkey";	

	private static String PAY_END = ".txt";
	private static String PAY_SPLIT = "&";
    /**
     * Attempt limit for each saved receipt; autoPay deletes a file whose stored count has reached
     * this value.
     */
    private static int ITRY_SUM = 10;
    /**
     * Created in init on the calling thread, so pay runs its purchases on that thread's Looper.
     */
    private static Handler m_handler = null;
    
	// 用户IGG ID
	private static String m_IGGID_v2;
	private static String m_SignKey;
    /**
     * Fallback context for reading the saved id while s_colPay is still null.
     */
    public static Context ColContext;
    static col s_colPay = null;
	final static String TAG = "v2 iap";
	 
	void onDestoryV3(){
	
	}
	
	public static String getIggID(){
		if( m_IGGID_v2 == null){
			 // Loads the saved id once; a null result is tried again on the next call.
			 m_IGGID_v2 = getIggidFromFile(s_colPay);
		}

		return m_IGGID_v2;
	}

	void init( col  s_openglActivity){
		m_handler = new Handler();
		s_colPay = s_openglActivity;
	}
	
	public static String getIggID1(){
		// Returns only the cached id, with no preference lookup, and gives an empty string instead
		// of null.
		return (m_IGGID_v2==null ? "" : m_IGGID_v2);
	}
	
	public static void setPlayerName(String playerName){
		
	}
	
	public static void setIggID(String iggID){
		// A null id is ignored. The id is cached and saved first, because the SDK start-up calls
		// and the billing initialize call below all receive it.
		if( iggID !=null){
			m_IGGID_v2 = iggID;
			writeIggid(s_colPay,m_IGGID_v2);
			
			Log.d(TAG,"setIggID seccess--------: " + m_IGGID_v2);
			
			col.tapjoyOfficeInit( m_IGGID_v2 );

			col.startSponsorpay( m_IGGID_v2 );
			
			s_colPay.sendAFSignUp(m_IGGID_v2);
			s_colPay.afterLogin(m_IGGID_v2, m_SignKey);

			s_colPay.requestPermissions();

			MyBillingImpl.instance.initialize(s_colPay, iggID);
		}
		
	}
	public static void setAllShopId(String json) {
		MyBillingImpl.instance.setAllShopIds( json );
	}

	public static void querySubPurchases() {
		MyBillingImpl.instance.querySubPurchases( );
	}
	
	public static void setSignKey(String signkey){
		if( signkey !=null){
			m_SignKey = signkey;
			writeSignKey(s_colPay,m_SignKey);
			Log.d("v3", "setSignKey is " + m_SignKey);
		}
	}
	
	public static String getSignKey(){
		return m_SignKey;
	}
		
	private static void writeSignKey(Context context,String signKey){
		PreferencesUtils.putString( context, IGGSignKey_KEY_ID, signKey );
	}
	
	public static String getSignKeyFromFile(Context context) {
		return PreferencesUtils.getString( context , IGGSignKey_KEY_ID );
	}
	
	public static void pay(final String productId, final String iggid) {
        m_handler.post(new Runnable(){
            public void run() {
                try{
					// Saves the buyer's id before starting the purchase so postToPay can read it
					// back when the static field is empty.
					writeIggid(s_colPay,iggid);
					MyBillingImpl.instance.purchase(productId, s_colPay);
				}catch(Exception e){
                	Log.e("pay", e.getMessage());
                }
            }
        });
	}
	
	public static void starAutoPayByThread(final Context context){
		new Thread(new Runnable(){
			public void run(){
				autoPay(context);
			}
		}).start();
	}
	
	public static boolean verifyPayment(final String signed_data, final String signature, final Context context){
		String payFilePath = writePay(signed_data,signature,context);
		// The receipt is written to disk before posting so it survives a failed post or a process
		// exit; the file is deleted only on success.
		boolean verify = postToPay(signed_data,signature, context); 
		if( verify ){
			CommonUtility.delFile(payFilePath);
		}
		
		// Starts a retry pass over every saved receipt, including this one when its post failed.
		starAutoPayByThread(context);
		
		return verify;
	}
	
	private static void writeIggid(Context context,String iggid){
		PreferencesUtils.putString( context, IGGID_KEY_ID, iggid );
	}
	
	private static String getIggidFromFile(Context context) {
		if (context == null) {
			return PreferencesUtils.getString(ColContext, IGGID_KEY_ID);
		}
		return PreferencesUtils.getString(context, IGGID_KEY_ID);
	}
	
	private static String writePay(String signed_data, String signature, Context context){
		String strData = getPayString(signed_data, signature,0);

		String dirPath =  getPayPath(context);
		CommonUtility.mkDir(dirPath);
		
		// A random UUID name keeps receipts from overwriting one another. The content is
		// "data&signature&0", where 0 is the attempt count; an IO failure returns null.
		String filePath = dirPath + "/" + UUID.randomUUID() + PAY_END;
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}	
		}

		try {
			FileWriter out = new FileWriter(file, false);
			out.write(strData);
			out.close();
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static void autoPay(Context context){
		try{
			String dirPath = getPayPath(context);
			// Nothing is retried when mkDir reports false.
			if(!CommonUtility.mkDir(dirPath)){
				return;
			}

			// Failures outside the per-file handling, such as listFiles returning null, end the
			// pass silently.
			File fileDir = new File(dirPath);
			File[] files = fileDir.listFiles(new FilenameFilter(){
				public boolean accept(File file, String fileName) {
					return fileName.endsWith(PAY_END);
				}
			});
			
			for (File eFile : files) {
				try{
					// The file text is split on "&" into data, signature and attempt count. For
					// example, "d&s&9" that fails again is rewritten as "d&s&10", and the next
					// pass deletes it without posting, since 10 reaches ITRY_SUM.
					String[] split = CommonUtility.getFileText(eFile).split(PAY_SPLIT);
					String signed_data = split[0];
					String signature = split[1];
					int itry = Integer.parseInt(split[2]);
					if( ITRY_SUM <= itry){
						eFile.delete();
						continue;
					}
					
					if(postToPay(signed_data, signature, context)){
						eFile.delete();
						continue;
					}
					else{
						itry += 1;
						String strData = getPayString(signed_data, signature, itry);
						FileWriter out = new FileWriter(eFile, false);
						out.write(strData);
						out.close();
					}
				}catch(Exception ex){
					// A file that cannot be read or parsed is deleted rather than kept for another
					// try.
					eFile.delete();
					Log.e("try autoPay error", "for (File eFile : files) error");
				}
			}
		}
		catch(Exception e){
		}
	}
	
	private static String getPayPath(Context context){
		// All receipt files live in a payfile folder under the app's cache directory.
		return context.getCacheDir().getPath() + "/payfile";
	}
	
	private static boolean postToPay(String signed_data,String signature, Context context){
		try {

			// Refills the id from preferences when it is null or empty, because it is sent as u_id
			// together with the receipt.
			if( m_IGGID_v2 == null || "".equals(m_IGGID_v2))
				m_IGGID_v2 = getIggidFromFile(context);
			
			List<NameValuePair> params=new ArrayList<NameValuePair>();
		 	params.add(new BasicNameValuePair("gameid", "1034229902"));
		 	params.add(new BasicNameValuePair("signed_data",signed_data));
		 	params.add(new BasicNameValuePair("signature",signature));
		 	params.add(new BasicNameValuePair("u_id",m_IGGID_v2));
		 	
		 	UrlEncodedFormEntity urlEncode = new UrlEncodedFormEntity(params);
		 	HttpResponse response = CommonUtility.httpPostDo(m_payUrl, urlEncode);
		 	// A receipt counts as verified only for HTTP 200 with a body whose "code" field parses
		 	// to 0, 1 or 2. Any other status or code, a missing body, or an exception gives false.
		 	if(response.getStatusLine().getStatusCode() == 200){
		 		HttpEntity entity = response.getEntity();
		 		if(entity != null){
		 			String strResult = EntityUtils.toString(entity);
		 			JSONObject json = new JSONObject(strResult);
		 			int iCode = Integer.parseInt(json.getString("code"));
		 			if(iCode == 0 || iCode == 1 || iCode == 2){
		 				return true;
		 			}else{
		 				return false;
		 			}
		 		}else{
		 			return false;
		 		}
		 	}else{
		 		return false;
		 	}
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while sending file...",e);
		}
		
		return false;
	}
	
	private static String getPayString(String signed_data,String signature,int iTime){
		 return signed_data + PAY_SPLIT +signature + PAY_SPLIT +String.valueOf(iTime);
	}

 
	
}
