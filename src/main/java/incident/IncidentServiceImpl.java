/*
 * Reports an incident to the server. collect copies the incident's fields into a request map and
 * signs them with hamcMD5 over the sorted key=value pairs. It then optionally attaches a file and
 * posts through the legacy service client. The caller's OnCollectListener is told the outcome:
 * early with error 220105 when the file cannot be attached, otherwise from the request callback,
 * where failures are remapped by toServiceException.
 */
package incident;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.incident.service.OnCollectListener;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.PermissionsChecker;
import com.garbelix.util.SignatureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IncidentServiceImpl implements IncidentService {

  public static final String TAG = "IncidentServiceAGImpl";

  // 拼接加密字段Sign的密钥
  public final static String signKey = "UIMGCR@~-!~@FQKNR-W@HH!Q~J-IFS@DRKR";

  /**
   * Used for the cache-directory check and the storage permission check.
   */
  public Context context;

  public IncidentServiceImpl(Context context) {
    this.context = context;
  }

  public boolean lacksStoragePermissions() {
    return PermissionsChecker.lacksPermissions(context,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override
  public void collect(GPCIncident incident, final OnCollectListener listener) {
    String gid = incident.getGid();
    String device = incident.getDeviceId();
    String mode = incident.getDeviceMode();
    HashMap<String, String> map = new HashMap<>();
    // param holds the signed fields and map holds the sent fields. Both get the same entries, and
    // only map later receives sign, so the signature does not cover itself.
    HashMap<String, String> param = new HashMap<>();
    param.put("gid", gid);
    // gid, device_id, device_mode and device_platform are always included, even when null. The
    // other fields are added only when they are non-null and non-empty.
    map.put("gid", gid);

    param.put("device_id", device);
    map.put("device_id", device);

    param.put("device_mode", mode);
    map.put("device_mode", mode);

    String user_id = incident.getUserId();
    if (user_id != null && !user_id.equals("")) {
      param.put("user_id", user_id);
      map.put("user_id", user_id);
    }

    int device_platform = incident.getDevicePlatform();
    param.put("device_platform", device_platform + "");
    map.put("device_platform", device_platform + "");

    String game_version = incident.getGameVersion();
    if (game_version != null && !game_version.equals("")) {
      param.put("game_version", game_version + "");
      map.put("game_version", game_version);
    }

    String summary = incident.getSummary();
    if (summary != null && !summary.equals("")) {
      param.put("summary", summary + "");
      map.put("summary", summary);
    }

    String svn_version = incident.getVcsVersion();
    if (svn_version != null && !svn_version.equals("")) {
      param.put("svn_version", svn_version + "");
      map.put("svn_version", svn_version);
    }

    String param_1 = incident.getExtraFields1();
    if (param_1 != null && !param_1.equals("")) {
      param.put("param_1", param_1 + "");
      map.put("param_1", param_1);
    }

    String param_2 = incident.getExtraFields2();
    if (param_2 != null && !param_2.equals("")) {
      param.put("param_2", param_2 + "");
      map.put("param_2", param_2);
    }

    String param_3 = incident.getExtraFields3();
    if (param_3 != null && !param_3.equals("")) {
      param.put("param_3", param_3 + "");
      map.put("param_3", param_3);
    }

    String param_4 = incident.getExtraFields4();
    if (param_4 != null && !param_4.equals("")) {
      param.put("param_4", param_4 + "");
      map.put("param_4", param_4);
    }

    // Joins the sorted pairs with '&'. For gid g1, device_id d1, device_mode m and platform 1, the
    // signed text is "device_id=d1&device_mode=m&device_platform=1&gid=g1".
    StringBuilder builder = new StringBuilder("");
    List<String> keyList = new ArrayList<>(param.keySet());
    Collections.sort(keyList);
    for (String key : keyList) {
      String value = param.get(key);
      builder.append(key).append("=").append(value).append("&");
    }
    // Drops the trailing '&'. param always holds at least four keys, so the builder is never empty
    // here.
    if (builder.length() > 0) {
      builder.deleteCharAt(builder.length() - 1);
    }
    map.put("sign", SignatureUtils.hamcMD5(builder.toString(), IncidentServiceImpl.signKey));
    HashMap<String, File> files = new HashMap<>();
    if (incident.getPostFile() != null) {
      File file = incident.getPostFile();
      // A file inside the app cache directory is attached without any permission check.
      if (FileUtils.isFileInCacheDir(context, file.getAbsolutePath())) {
        files.put("post_file", file);
      } else {
        // From API 29 on, a file outside the cache directory is rejected outright and no request
        // is sent.
        if (Build.VERSION.SDK_INT >= 29) {
          LogUtils.e(TAG, "Build.VERSION.SDK_INT >= 29 ,file need in cache dir.");
          listener.onFinished(GPCException.exception("220105"),
              "");
          return;
        } else {
          // Below API 29, a file outside the cache directory needs both the external storage read
          // and write permissions.
          if (!lacksStoragePermissions()) {
            files.put("post_file", file);
          } else {
            LogUtils.e(TAG, "Lack Permissions please request external storage permissions.");
            listener.onFinished(GPCException.exception("220105"),
                "");
            return;
          }
        }
      }
    }
    ILegacyServiceClient service = ModulesManager.serviceFactory().getService();
    service.postRequest("/report_center/app_bug_collect/collect", map, files, 15000, null,
        new ILegacyServiceClient.GeneralRequestListener() {
          @Override
          public void onGeneralRequestFinished(GPCException exception, Integer responseCode,
              String responseBody) {
            // On failure, the raw error is converted by toServiceException. On success, a none
            // exception is passed along with the response body.
            if (exception.isOccurred()) {
              LogUtils.w(TAG, "saveIncident request failed: " + responseBody);
              listener.onFinished(toServiceException(exception), responseBody);
            } else {
              listener.onFinished(GPCException.noneException(), responseBody);
            }
          }
        });
  }

  /**
   * Maps the server code to an SDK code and keeps the original as the underlying exception. 4000
   * or 6000 give 220103, 5000 or 5001 give 220104, and anything else, including a non-numeric
   * code, gives 220101.
   */
  public GPCException toServiceException(GPCException serviceException) {
    GPCException targetException = GPCException.exception(serviceException.getCode());

    // Stays 0 when the code does not parse (for example "abc"), which leads to the final branch.
    int code = 0;
    try {
      code = Integer.parseInt(serviceException.getCode());
    } catch (Exception e) {
      LogUtils.e(TAG, "", e);
    }
    if (code == 4000 || code == 6000) {
      return GPCException.exception("220103",
          "32").underlyingException(targetException);
    } else if (code == 5000) {
      return GPCException.exception("220104",
          "20").underlyingException(targetException);
    } else if (code == 5001) {
      return GPCException.exception("220104",
          "20").underlyingException(targetException);
    } else {
      return GPCException.exception("220101",
          "10").underlyingException(targetException);
    }
  }
}
