/*
 * Holds an upload's target file name, signature and local path, and builds a lowercase unique
 * destination name for a local file. generateUniqueFileName needs a current session and an
 * existing regular file; without either it logs and returns an empty string. The name joins four
 * pieces in order. First comes a ten-character slice of an MD5 of the user id plus random text.
 * Then come the current millisecond, a zero-padded hex form of the user id, and the original
 * extension.
 */
package com.garbelix.sdk.storage.bean;

import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;
import com.garbelix.util.RandomUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class GPCStorageFile {

    public static final String TAG = "GPCStorageFile";

    // uploadfile
    public String fileName;
    public String signature;
    public String realFilePath;

    public GPCStorageFile(String fileName, String signature, String realFilePath) {
        this.fileName = fileName;
        this.signature = signature;
        this.realFilePath = realFilePath;
    }

    public static String generateUniqueFileName(String filePath) {
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            LogUtils.e(TAG, "current session is null.");
            return "";
        }

        File realFile = new File(filePath);
        if (!realFile.exists()) {
            LogUtils.e(TAG, "Upload error:" + filePath + " do not exist!");
            return "";
        }
        if (!realFile.isFile()) {
            LogUtils.e(TAG, "Upload error:" + filePath + " is dir!");
            return "";
        }

        // 拿系统id
        String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        if (TextUtils.isEmpty(userId)) {
            LogUtils.e(TAG, "userId is null!");
            userId = "";
        }

        String originFileName = realFile.getName();

        // part1: 10 chars
        MD5 md5 = new MD5();
        String part1 = userId+ RandomUtils.getRandomStringIncludeNumber(10);
        part1 = md5.getMD5ofStr(part1);
        // If the digest has 32 characters, pos is (32 - 10) / 2 = 11, so characters 11 to 20, the
        // middle ten, are kept.
        if ( part1.length() >= 10 ) {
            int pos = (part1.length() - 10) / 2;
            part1 = part1.substring(pos, pos+10);
        }
        else {
            // A shorter digest is padded with random lowercase letters and digits up to exactly
            // ten characters.
            String randStr = RandomUtils.getRandomStringIncludeLowCaseAndNumber(10 - part1.length());
            part1 = part1 + randStr;
        }
        LogUtils.d(TAG, "part1:" + part1);

        // part2: milliseconds of the current time
        String part2 = String.valueOf(Calendar.getInstance().get(Calendar.MILLISECOND));
        // part2 is the millisecond within the current second, 0 to 999, with no padding, so it has
        // one to three digits and the total name length varies.
        LogUtils.d(TAG, "part2:" + part2);

        // part3: at least 10 chars
        String part3;
        if (!TextUtils.isEmpty(userId)) {
            // The user id must be a decimal number within int range, or parseInt throws; e.g. id
            // 123456 gives hex 1e240.
            part3 = Integer.toHexString(Integer.parseInt(userId));
        }
        else {
            String rand = RandomUtils.getRandomStringIncludeNumber(8);
            // Without a user id, part3 is "xx" plus eight random characters, already ten long, so
            // the padding loop below does nothing.
            part3 = "xx" + rand;
        }
        //not enough， insert "0"
        while(part3.length()<10) {
            // Left-pads with zeros to at least ten characters, e.g. 1e240 becomes 000001e240.
            part3 = "0" + part3;
        }
        LogUtils.d(TAG, "part3:" + part3);

        String uniqueFileName = "";
        // The extension starts at the last dot and keeps the dot, so archive.tar.gz keeps only
        // .gz; a name without a dot gets no extension.
        int pos = originFileName.lastIndexOf(".");
        if (-1 == pos ) {
            LogUtils.w(TAG, "Upload warning: Missing suffix for filename");
            uniqueFileName = String.format(Locale.US, "%s%s%s", part1, part2, part3);
        }
        else {
            uniqueFileName = String.format(Locale.US, "%s%s%s%s", part1, part2, part3,
                                           originFileName.substring(pos));
        }
        // Lowercasing covers the random parts, the hex and the extension alike, so a .JPG file
        // ends in .jpg.
        uniqueFileName = uniqueFileName.toLowerCase(Locale.US);
        LogUtils.d(TAG, "desFileName:" + uniqueFileName);
        return uniqueFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRealFilePath() {
        return realFilePath;
    }

    public String getSignature() {
        return signature;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRealFilePath(String realFilePath) {
        this.realFilePath = realFilePath;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "GPCStorageFile{" +
                "fileName='" + fileName + '\'' +
                ", signature='" + signature + '\'' +
                ", realFilePath='" + realFilePath + '\'' +
                '}';
    }
}
