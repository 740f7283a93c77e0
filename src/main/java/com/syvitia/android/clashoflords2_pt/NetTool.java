/*
 * Blocking HTTP helpers. There is a GET that returns a response stream, several POST helpers and a
 * GET built on Apache DefaultHttpClient with timeouts. The map, list and array POST overloads all
 * end in the String[] version, which joins the entries into one form body. The raw-value POST
 * sends a string body as it is. Both POST bodies return the response with its line breaks removed.
 * None of these methods may run on the Android main thread.
 */
package com.syvitia.android.clashoflords2_pt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetTool {
	public static InputStream getImageInputStream(String urlPath)
			throws Exception {
		URL url = new URL(urlPath);
		// Only a 200 response returns the stream, which the caller must close; any other code
		// returns null.
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * @param dicSorce
	 *            post argument,may be null;
	 **/

	public static String httpPost(String sURL, Map<String, String> dicSorce) {
		// A null map is treated as empty, which results in an empty POST body.
		if (dicSorce == null)
			dicSorce = new HashMap<>();
		String[] _s = new String[dicSorce.size()];
		int i = 0;
		for (String str : dicSorce.keySet()) {
			// Each pair becomes key=value with no URL encoding, in the map's key-set order;
			// {"a":"1"} gives "a=1".
			_s[i] = str + "=" + dicSorce.get(str);
			i++;
		}
		return httpPost(sURL, _s);
	}

	public static String httpPost(String sURL, List<String> sArray) {
		// A null list is treated as empty, as in the map overload.
		if (sArray == null)
			sArray = new ArrayList<>();
		String[] _s = new String[sArray.size()];
		return httpPost(sURL, sArray.toArray(_s));
	}

	public static String httpPost(String sURL, String[] sArray) {
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(sURL);
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			String sPostvalue = "";
			// Null and blank entries are skipped, and each kept entry is prefixed with "&", so
			// ["a=1","b=2"] gives "&a=1&b=2".
			for (String _sp : sArray)
				if (_sp != null && !"".equals(_sp.trim()))
					sPostvalue += "&" + _sp;

			// getBytes uses the platform default charset.
			byte[] b = sPostvalue.getBytes();
			con.getOutputStream().write(b, 0, b.length);
			con.getOutputStream().flush();
			con.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String sT = null;
			while ((sT = in.readLine()) != null) {
				sb.append(sT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	static public String executeHttpGet(String url)
	{
		BufferedReader in = null;
		try {
			DefaultHttpClient client=null;
			{
				BasicHttpParams params = new BasicHttpParams();
				   // Connecting times out after 3000 ms, and waiting for data after 5000 ms.
				   HttpConnectionParams.setConnectionTimeout(params, 3000);
				   HttpConnectionParams.setSoTimeout(params, 5000);
				    client = new DefaultHttpClient(params);
			}
			
			HttpGet response = new HttpGet();
			response.setURI(new URI(url));
			HttpResponse httpResponse = client.execute(response);
			in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null)
			{
			// Each line is followed by the platform line separator, so a non-empty result ends
			// with one.
			sb.append(line + NL);
			}
			in.close();

			String result = sb.toString();
			return result;
			} catch (Exception e)
			{
			e.printStackTrace();
			}finally {
			   if (in != null) {
			   try {
			   in.close();
			   } catch (IOException e) {
			   e.printStackTrace();
			   }
			   }
			  }
			return null;
	}



	public static String httpPost(String URL, String value) {
		// A null body returns null without any request; other failures return the text read so
		// far.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		HttpURLConnection con = null;
		try {
			URL url = new URL(URL);
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			// The value is sent as the body without any prefix or encoding, using the default
			// charset.
			byte[] b = value.getBytes();
			con.getOutputStream().write(b, 0, b.length);
			con.getOutputStream().flush();
			con.getOutputStream().close();
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String sT = null;
			while ((sT = in.readLine()) != null) {
				sb.append(sT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
