package com.garbelix.operations.utils;

/**
 * Codes the upload path reports for a file it can't send, and the i18n key of each.
 */
public class Constant {

    public static class Error {
        public static final String FILE_NOT_FOUND = "100401";
        public static final String FILE_TOO_LARGE = "100402";
        public static final String FILE_UNREADABLE = "100403";

        /**
         * Any code other than not-found or too-large, null included, maps to the unreadable key.
         */
        public static String getKey(String code) {
            if (FILE_NOT_FOUND.equals(code)) {
                return "ops_a_upload_file_not_found";
            }
            if (FILE_TOO_LARGE.equals(code)) {
                return "ops_a_upload_file_too_large";
            }
            return "ops_a_upload_file_unreadable";
        }
    }
}
