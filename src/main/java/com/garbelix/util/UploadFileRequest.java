/*
 * Sends one file, plus optional text fields, to a URL as a multipart/form-data POST on the calling
 * thread. It reports progress per chunk and the final response through a FileUploadListener. The
 * body is built by hand: a leading CRLF, one part per parameter, a file part named "img", the raw
 * file bytes, then the closing boundary. Errors from the URL or the network are printed and not
 * rethrown, so the listener gets no callback when the upload fails.
 */
package com.garbelix.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UploadFileRequest {

    /**
     * 进度监听回调接口
     */
    public interface FileUploadListener{
        void onProgress(long bytesWritten, double progress);
        void onFinish(int responseCode, String response, Map<String, List<String>> headMap);
    }

    private static final String TAG = "UploadFileRequest";

    /**
     * Value in milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 100000000;
    private static final String CHARSET = "utf-8";
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";

    public static void upload(String actionUrl, File filePath, Map<String, String> params, FileUploadListener listener) {
        // A new random boundary for each request keeps the delimiter distinct from the part
        // contents.
        String BOUNDARY = UUID.randomUUID().toString();
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //没有文件时返回
            if (filePath == null) {
                // Returns before anything is sent and without calling the listener.
                return;
            }
            // getOutputStream opens the connection; network I/O on Android's main thread throws
            // NetworkOnMainThreadException, which is not caught here.
            OutputStream outputSteam = conn.getOutputStream();
            DataOutputStream dos = new DataOutputStream(outputSteam);
            StringBuffer sb = new StringBuffer();
            //普通文本参数
            sb.append(LINE_END);
            if (params != null){
                Set<Map.Entry<String, String>> set = params.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()){
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                    sb.append(LINE_END);
                    // Values are written as they are, and a null value appears as the text "null".
                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }
            //上传文件的头字段
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + filePath.getName() + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
            sb.append(LINE_END);

            // The header text is encoded with the platform default charset, not with CHARSET.
            dos.write(sb.toString().getBytes());
            InputStream is = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            int len = 0;
            long sum = 0;
            long total = filePath.length();
            Log.i("dev", "total=" + total);

            // Reads the file in 1024-byte chunks; listener must be non-null here because it is
            // called without a check.
            while ((len = is.read(bytes)) != -1) {
                sum += len;
                dos.write(bytes, 0, len);
                // Progress is a fraction from 0 to 1, e.g. 512 of 2048 bytes gives 0.25; an empty
                // file never enters the loop, so no division by zero occurs.
                listener.onProgress(sum, (sum * 1.0) / total);
            }
            is.close();
            dos.write(LINE_END.getBytes());
            // The closing delimiter adds "--" after the boundary to mark the last part.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();

            int res = conn.getResponseCode();
            sb.setLength(0);
            // For error status codes HttpURLConnection throws IOException here, so onFinish is
            // reached only when the response body can be read.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputString = null;
            while ((inputString = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line response arrives joined on one line.
                sb.append(inputString);
            }
            Map<String, List<String>> headerMap = conn.getHeaderFields();
            listener.onFinish(res, sb.toString(), headerMap);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
