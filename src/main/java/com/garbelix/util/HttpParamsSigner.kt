/*
 * Signs HTTP request parameters: keys are put in ascending char-code order, joined as key=value
 * pairs with &, and the string is passed to MD5().getMD5ofStr. sort orders keys with
 * compareString, and buildKeyValue formats each pair.
 */
package com.garbelix.util

import android.util.Log
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Desc: Http请求参数签名
 */
class HttpParamsSigner {

    /**
     * A null value becomes an empty string, so a null value gives "k="; with isEncoder only the
     * value is URL-encoded, never the key.
     */
    private fun buildKeyValue(key: String, value: String?, isEncoder: Boolean): String {

        val sb = StringBuilder()
        sb.append(key).append("=")
        val val1: String = if (value == null) "" else value
        if (isEncoder) {
            try {
                sb.append(URLEncoder.encode(val1))
            } catch (e: UnsupportedEncodingException) {
                sb.append(val1)
            }

        } else {
            sb.append(val1)
        }
        return sb.toString()
    }

    /**
     * True when preString sorts strictly after laterString by char code; on a shared prefix the
     * longer sorts after, so "ab" vs "a" gives true. Null or empty input gives false, so such keys
     * are never swapped.
     */
    private fun compareString(preString: String?, laterString: String?): Boolean {
        if (preString == null || laterString == null || "" == preString || "" == laterString) {
            return false
        } else {
            val chars1 = preString.toCharArray()
            val chars2 = laterString.toCharArray()
            val minLen = Math.min(chars1.size, chars2.size)
            for (index in 0 until minLen) {
                val preChar = chars1[index]
                val afterChar = chars2[index]
                if (preChar > afterChar) return true
                if (preChar < afterChar) return false
            }
            return chars1.size > chars2.size
        }

    }

    private fun sort(map: Map<String, String>): Map<String, String> {

        val array = map.keys.toTypedArray()

        // Bubble sort: each pass moves the largest remaining key to the end.
        for (i in 0 until array.size - 1) {
            for (j in 0 until array.size - i - 1) {
                if (compareString(array[j], array[j + 1])) {
                    val tmp = array[j]
                    array[j] = array[j + 1]
                    array[j + 1] = tmp
                }
            }
        }
        // LinkedHashMap keeps insertion order, carrying the sorted order to the caller.
        val mapSort = LinkedHashMap<String, String>()
        for (key in array) {
            mapSort[key] = map[key]!!
        }
        return mapSort
    }

    /**
     * 签名
     * @param params
     */
    fun signByOrderAsc(params: Map<String, String>): String {

        val sortedParams = sort(params)
        val keys = ArrayList(sortedParams.keys)
        val paramStr = StringBuilder()
        // All pairs but the last are encoded and followed by &; the last goes in unencoded, so
        // {b=2, a=1} gives "a=1&b=2".
        for (index in 0 until keys.size - 1) {
            val key = keys[index]
            val value = sortedParams[key]
            paramStr.append(buildKeyValue(key, value, true)).append("&")
        }

        val lastKey = keys[keys.size - 1]
        val lastValue = sortedParams[lastKey]

        paramStr.append(buildKeyValue(lastKey, lastValue, false))

        Log.d(TAG, "sign data:$paramStr")

        return MD5().getMD5ofStr(paramStr.toString())

    }

    companion object {
        private const val TAG = "HttpParamsSigner"
    }

}
