package com.garbelix.sdk.account.socialcircle;

import com.garbelix.util.LogUtils;
import com.garbelix.util.Sex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCAcceptedNetworkUser
{
    public static final String TAG = "GPCAcceptedNetworkUser";

    public String uniqueId;

    public String nickName;

    /**
     * Null here serializes as an empty "info" object.
     */
    public ExtraInfo extraInfo;

    /**
     * Not part of the JSON that convertArrayToJson produces.
     */
    public GPCAcceptedNetwork acceptedNetwork;

    public static String toUnicodeEscaped(String unicode)
    {
        char[] unicodeBytes = unicode.toCharArray();
        String escapeUnicode = "";
        for (int s = 0; s < unicodeBytes.length; s++)
        {
            // toHexString gives lowercase digits without leading zeros, so 'A' yields 41.
            String finalHex = Integer.toHexString(unicodeBytes[s]);
            // pad to the four hex digits a \\u escape needs
            while (finalHex.length() < 4)
            {
                finalHex = "0" + finalHex;
            }
            escapeUnicode += "\\u" + finalHex;
        }
        LogUtils.i(TAG, "unicodeBytes is: " + escapeUnicode);
        return escapeUnicode;
    }

    /**
     * Builds a JSON array with one object per user, holding uid, nickname and info. If a user's
     * fields make serialization throw, such as a null uniqueId or nickName, that user is logged
     * and left out while the rest are still written. A null list yields "[]".
     */
    public static String convertArrayToJson(ArrayList<GPCAcceptedNetworkUser> accountUsers)
    {
        JSONArray jsonObject = new JSONArray();
        if (accountUsers != null && accountUsers.size() >= 0)
        {
            for (GPCAcceptedNetworkUser accountUser : accountUsers)
            {
                try
                {
                    JSONObject theObject = new JSONObject();
                    // Spaces are removed, so "12 34" is sent as "1234"; other whitespace is kept.
                    theObject.put("uid", accountUser.uniqueId.replace(" ", ""));
                    theObject.put("nickname", toUnicodeEscaped(accountUser.nickName));
                    JSONObject extraJson = new JSONObject();
                    if (accountUser.extraInfo != null)
                    {
                        // toJSONObject also stores the _version entry back into the user's
                        // ExtraInfo.
                        extraJson = accountUser.extraInfo.toJSONObject();
                    }
                    theObject.put("info", extraJson);

                    // The object is appended only after every put has succeeded, so a user that
                    // fails adds nothing to the array.
                    jsonObject.put(theObject);
                }
                catch (Exception jsonException)
                {
                    LogUtils.e(TAG, "", jsonException);
                }
            }
        }

        String jsonArray = jsonObject.toString();
        String s1 = jsonArray.replace("\\\\", "\\");
        return s1;
    }

    /**
     * Creates a user with no extra info and no network set.
     */
    public static GPCAcceptedNetworkUser mobileContactUser(String _nickName, String _uniqueId)
    {
        GPCAcceptedNetworkUser contactUser = new GPCAcceptedNetworkUser();
        contactUser.uniqueId = _uniqueId;
        contactUser.nickName = _nickName;
        return contactUser;
    }

    public GPCAcceptedNetwork getAcceptedNetwork()
    {
        return acceptedNetwork;
    }

    public void setAcceptedNetwork(GPCAcceptedNetwork _acceptedNetwork)
    {
        acceptedNetwork = _acceptedNetwork;
    }

    /**
     * A null or empty ExtraInfo is logged and ignored, keeping whatever extraInfo held before.
     */
    public void setExtraInfo(ExtraInfo _extraInfo)
    {
        if (_extraInfo == null || !_extraInfo.isValid())
        {
            LogUtils.w(TAG, "extraInfo is invalid!");
        }
        else
        {
            extraInfo = _extraInfo;
        }
    }

    /**
     * Holds a user's key-value info as flat strings plus one level of nested string maps. set
     * keeps each key in only one of the two maps, and version is emitted under _version.
     */
    public static class ExtraInfo
    {
        public static final String RESERVED_FIRST_NAME = "first_name";

        public static final String RESERVED_LAST_NAME = "last_name";

        public static final String RESERVED_SEX = "sex";

        public static final String VERSION_KEY = "_version";

        public Map<String, String> stringValues = new HashMap<>();

        public Map<String, Map<String, String>> nestedValues = new HashMap<>();

        /**
         * Defaults to 0 with the no-argument constructor; the reservedVersion factories set 1 or
         * 2, and the checked constructor demands 3 or more.
         */
        public int version;

        public ExtraInfo()
        {
        }

        /**
         * Rejects 1 and 2, which reservedVersion1 and reservedVersion2 set through the no-argument
         * constructor instead.
         */
        public ExtraInfo(int _version) throws Exception
        {
            if (_version < 3)
            {
                throw new Exception("At least version value is greater than 2!");
            }
            setVersion(_version);
        }

        public final void setVersion(int _version)
        {
            version = _version;
        }

        public static ExtraInfo reservedVersion1(String firstName, String lastName)
        {
            ExtraInfo extraInfo = new ExtraInfo();
            extraInfo.setVersion(1);
            extraInfo.set(RESERVED_FIRST_NAME, firstName);
            extraInfo.set(RESERVED_LAST_NAME, lastName);

            return extraInfo;
        }

        public static ExtraInfo reservedVersion2(String firstName, String lastName, Sex sex)
        {
            ExtraInfo extraInfo = new ExtraInfo();
            extraInfo.setVersion(2);
            extraInfo.set(RESERVED_FIRST_NAME, firstName);
            extraInfo.set(RESERVED_LAST_NAME, lastName);
            // Sex is stored as its enum ordinal in text, so the first constant becomes "0"; a null
            // sex throws NullPointerException.
            extraInfo.set(RESERVED_SEX, "" + sex.ordinal());

            return extraInfo;
        }

        public final void removeKey(String key)
        {
            if (stringValues.containsKey(key))
            {
                stringValues.remove(key);
            }
            if (nestedValues.containsKey(key))
            {
                nestedValues.remove(key);
            }
        }

        /**
         * True once either map has an entry. toJSONObject adds _version to stringValues, so any
         * ExtraInfo counts as valid after it has been serialized.
         */
        public boolean isValid()
        {
            return !(stringValues.size() == 0 && nestedValues.size() == 0);
        }

        /**
         * Removing first means a key moved from a nested map to a string value no longer appears
         * twice in the output.
         */
        public void set(String key, String value)
        {
            removeKey(key);
            stringValues.put(key, value);
        }

        public void set(String key, Map<String, String> value)
        {
            removeKey(key);
            nestedValues.put(key, value);
        }

        /**
         * Null or empty maps give an empty object; a failing put is logged and that key is
         * skipped.
         */
        public final JSONObject mapToJSONObject(Map<String, String> stringStringMap)
        {
            JSONObject jsonObject = new JSONObject();
            if (stringStringMap != null && stringStringMap.size() > 0)
            {
                for (String key : stringStringMap.keySet())
                {
                    try
                    {
                        jsonObject.put(key, stringStringMap.get(key));
                    }
                    catch (Exception jsonException)
                    {
                        LogUtils.e(TAG, "", jsonException);
                    }
                }
            }
            return jsonObject;
        }

        public JSONObject toJSONObject()
        {
            // Written into stringValues itself, so _version stays in the map after this call and
            // is overwritten with the current version on each call.
            stringValues.put(VERSION_KEY, "" + version);
            JSONObject jsonObject = mapToJSONObject(stringValues);
            // Nested objects are added after the flat keys, so a nested map stored under _version
            // would replace the version entry.
            if (nestedValues != null && nestedValues.size() > 0)
            {
                for (String nestedKey : nestedValues.keySet())
                {
                    JSONObject nestMapJsonObject = mapToJSONObject(nestedValues.get(nestedKey));
                    try
                    {
                        jsonObject.put(nestedKey, nestMapJsonObject);
                    }
                    catch (Exception jsonException)
                    {
                        LogUtils.e(TAG, "", jsonException);
                    }
                }
            }
            return jsonObject;
        }
    }
}
