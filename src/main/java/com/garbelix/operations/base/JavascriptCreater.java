/*
 * Builds "javascript:" URL strings that call named functions in page script, such as UploadImg,
 * Repayment or Keyboard. String arguments pass through escapeJs before going inside single quotes.
 * Numbers and booleans are concatenated directly, and where quoted the script receives them as
 * strings too. The two UploadJavascript implementations let a caller pick the target object once,
 * then issue the same upload steps (limit check, prepare, loading progress, result) against
 * either.
 */
package com.garbelix.operations.base;

import org.json.JSONArray;

public class JavascriptCreater {
    /**
     * Targets the script object UploadMedia; several interface parameters are accepted here but
     * never passed on to the script.
     */
    public static class UploadMedia implements UploadJavascript {
        @Override
        public  String checkLimitNum(String fileType, int mediaCount){
            return "javascript:UploadMedia.checkLimitNum('"+escapeJs(fileType)+"', "+mediaCount+")";
        }

        @Override
        public String checkLimitNum(String fileType, int mediaCount, String abdf){
            // abdf is dropped, so this produces exactly the two-argument call.
            return checkLimitNum(fileType,mediaCount);

        }
        @Override
        public  String showResult(String imgPath, String fileType, String conversationId){
            // imgPath is concatenated verbatim with no quotes or escaping, so the caller must pass
            // text that is already valid script. fileType is ignored, and the last argument is
            // always '0'.
            return "javascript:UploadMedia.showResult("+imgPath+", '"+escapeJs(conversationId)+"', '0')";

        }
        @Override
        public  String prepare(String fileType, String conversationId){
            return "javascript:UploadMedia.prepare('"+escapeJs(conversationId)+"')";
        }
        @Override
        public  String showLoading(String fileType, String conversationId, float progress){
            // progress uses Java's float-to-string conversion, e.g. 0.5f gives '0.5' and 1.0f
            // gives '1.0'.
            return "javascript:UploadMedia.showLoading('"+escapeJs(fileType)+"', '"+escapeJs(conversationId)+"', '"+progress+"')";

        }
    }
    /**
     * Targets UploadImg; unlike UploadMedia it forwards abdf and subject to the script.
     */
    public static class UploadImg implements UploadJavascript {
        @Override
        public  String checkLimitNum(String conversationId, int mediaCount){
            return "javascript:UploadImg.checkLimitNum('"+escapeJs(conversationId)+"', "+mediaCount+")";
        }

        @Override
        public String checkLimitNum(String conversationId, int mediaCount, String abdf){
            return "javascript:UploadImg.checkLimitNum('"+escapeJs(conversationId)+"', "+mediaCount+", '"+escapeJs(abdf)+"')";
        }
        @Override
        public  String showResult(String imgPath, String subject, String conversationId){
            // As in UploadMedia, imgPath is inserted unquoted and unescaped.
            return "javascript:UploadImg.showResult("+imgPath+", '"+escapeJs(conversationId)+"', '"+escapeJs(subject)+"')";
        }
        @Override
        public  String prepare(String fileType, String conversationId){
            return "javascript:UploadImg.prepare('"+escapeJs(conversationId)+"')";
        }

        @Override
        public  String showLoading(String fileType, String conversationId, float progress){
            return "javascript:UploadImg.showLoading('"+escapeJs(fileType)+"', '"+escapeJs(conversationId)+"', '"+progress+"')";
        }
    }

    /**
     * The first checkLimitNum parameter is named conversationId here, but UploadMedia treats it as
     * a file type, so callers pass what the chosen implementation expects.
     */
    public interface UploadJavascript {

        String checkLimitNum(String conversationId, int mediaCount);

        String checkLimitNum(String conversationId, int mediaCount, String abdf);
        String showResult(String imgPath, String subject, String conversationId);
        String prepare(String fileType, String conversationId);
        String showLoading(String fileType, String conversationId, float progress);
    }

    public static class Keyboard {
        public static String displayHeight(int height) {
            // A height of 300 produces javascript:Keyboard.displayHeight('300'), so the script
            // gets a string, not a number.
            return "javascript:Keyboard.displayHeight(\'" + height + "\')";
        }
    }

    public static String chatListClear() {
        return "javascript:chatList.clear()";
    }

    public static class Repayment {
        public static String payFailedCallback(int resultCode, String errorMessage) {
            return "javascript:Repayment.payFailedCallback('" + resultCode + "', '" + escapeJs(errorMessage) + "')";
        }

        public static String payFailedCallback(int resultCode, String errorMessage, int requestCode) {
            return "javascript:Repayment.payFailedCallback('" + resultCode + "', '" + escapeJs(errorMessage) + "', '" + requestCode + "')";
        }

        public static String paySuccessCallback() {
            return "javascript:Repayment.paySuccessCallback()";
        }

        public static String payItemsLoadCallback(int resultCode, JSONArray jsonArray) {
            // jsonArray must be non-null since toString is called on it. Its double quotes are
            // escaped to \" so the whole array travels as one single-quoted string that the page
            // must parse itself.
            return "javascript:Repayment.payItemsLoadCallback('" + resultCode + "', '" + escapeJs(jsonArray.toString()) + "')";
        }

        public static String payItemsLoadCallback(int resultCode, JSONArray jsonArray, int requestCode) {
            return "javascript:Repayment.payItemsLoadCallback('" + resultCode + "', '" + escapeJs(jsonArray.toString()) + "', '" + requestCode + "')";
        }

        public static String supportTSHSingleTaskCallback(boolean exist) {
            // Booleans arrive as the strings 'true' or 'false'.
            return "javascript:Repayment.supportTSHSingleTaskCallback('" + exist + "')";
        }

        public static String showTSHSingleTaskCallback(String result) {
            return "javascript:Repayment.showTSHSingleTaskCallback('" + escapeJs(result) + "')";
        }

        public static String onTSHSingleTaskResumeCallback(boolean back) {
            return "javascript:Repayment.onTSHSingleTaskResumeCallback('" + back + "')";
        }
    }

    public static String shareImageURLCallback(String resultCode, String urlString) {
        return "javascript:GPCShareKit.shareImageURLCallback('" + escapeJs(resultCode) + "', '" + escapeJs(urlString) + "')";
    }

    /**
     * Escapes text so it can sit between single quotes in the generated script without ending the
     * literal or the line. String.valueOf turns null into the text null, so a null argument
     * reaches the script as 'null'. For example, it's becomes it\'s.
     */
    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String localHistoryGoBack() {
        return "javascript:localHistory.goBack()";
    }

    public static String webViewScrollToTop() {
        return "javascript:WebView.scrollToTop()";
    }

    public static String onClose() {
        return "javascript:onClose()";
    }
}
