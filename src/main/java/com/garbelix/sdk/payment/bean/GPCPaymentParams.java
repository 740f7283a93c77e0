/*
 * Holds a numeric type and a string-to-string map of extra payment parameters, with typed readers
 * that parse the stored text on every call. Each numeric reader returns -1 when the key is absent,
 * when its value is null or when the text does not parse. A stored "-1" therefore cannot be told
 * apart from a missing or bad value.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GPCPaymentParams {
  public static final String logTag = "GPCPaymentExtraParams";

  public int type;
  /**
   * The reference is final, but the map itself stays mutable and getParams hands out this same
   * instance.
   */
  public final Map<String, String> params = new HashMap<String, String>();

  public GPCPaymentParams() {}

  public boolean containParam(String key) {
    return params.containsKey(key);
  }

  public double getParamDouble(String key) {
    if (params.containsKey(key)) {
      String value = params.get(key);
      if (value == null) {
        return -1;
      }
      try {
        return Double.parseDouble(value);
      } catch (NumberFormatException e) {
        LogUtils.e(logTag, "", e);
      }
    }
    return -1;
  }

  public float getParamFloat(String key) {
    if (params.containsKey(key)) {
      String value = params.get(key);
      if (value == null) {
        return -1;
      }
      try {
        return Float.parseFloat(value);
      } catch (NumberFormatException e) {
        LogUtils.e(logTag, "", e);
      }
    }
    return -1;
  }

  public int getParamInt(String key) {
    if (params.containsKey(key)) {
      String value = params.get(key);
      if (value == null) {
        return -1;
      }
      try {
        // Integer.parseInt rejects decimals and values beyond int range, so "2.5" is logged and
        // gives -1.
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
        LogUtils.e(logTag, "", e);
      }
    }
    return -1;
  }

  public long getParamLong(String key) {
    if (params.containsKey(key)) {
      String value = params.get(key);
      if (value == null) {
        return -1;
      }
      try {
        return Long.parseLong(value);
      } catch (NumberFormatException e) {
        LogUtils.e(logTag, "", e);
      }
    }
    return -1;
  }

  /**
   * Unlike the numeric readers, an absent key gives an empty string, while a key mapped to null
   * gives null.
   */
  public String getParamString(String key) {
    if (params.containsKey(key)) {
      return params.get(key);
    }
    return "";
  }

  public Map<String, String> getParams() {
    return this.params;
  }

  public int getType() {
    return type;
  }

  /**
   * Returns the value previously stored under the key, or null if there was none.
   */
  public String putParam(String key, String value) {
    return params.put(key, value);
  }

  public GPCPaymentParams(int type) {
    super();
    this.type = type;
  }
}
