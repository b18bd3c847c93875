/*
 * Builds the common request parameters for logging and device-register traffic from static state.
 * setAppContext must run first, because buildBaseParams and fillCommonParams dereference the
 * stored context. refreshCustomHeaders turns package name, environment, emulator and location
 * values into a Bundle, hands one copy to DeviceRegisterManager and keeps one for
 * getCustomHeaders. appendParams merges device ids, app version, device and screen details into a
 * URL's query without overwriting keys the URL already has. Version name, version code and app
 * label are looked up from the package manager and cached in statics.
 */
package com.bytedance.game.showmaker.impl.core.applog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.l;
import com.bytedance.common.utility.o;
import com.bytedance.common.utility.p;
import com.bytedance.game.showmaker.api.core.model.MakerConfig;
import com.bytedance.game.showmaker.lib.common.helper.MakerGlobals;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.deviceregister.utils.e;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class AppLogParams {

  public static final String realPackageNameKey = "real_package_name";
  public static final String banOdinKey = "ban_odin";
  public static final String environmentKey = "environment";
  public static final String emulatorKey = "is_emulator";
  public static final String emulatorTypeKey = "emulator_type";
  public static final String countryKey = "country";
  public static final String provinceKey = "province";
  public static final String cityKey = "city";
  public static final String sdkVersionKey = "sdk_version";
  /**
   * Same values as the region constants in MakerConfig.
   */
  public static final int regionCn = 0;
  public static final int regionSg = 10;
  public static final int regionVa = 20;
  public static final String onlineValue = "online";
  public static final String sandboxValue = "sandbox";

  private static final String installIdKey = "iid";

  private static final String devicePlatformKey = "device_platform";

  public static final String clientIpKey = "client_ip";

  private static Context appContext;
  private static Bundle customHeaders = new Bundle();
  /**
   * "-1" means unknown; the emulator keys go into headers only when the flag is "0" or "1".
   */
  private static String emulatorFlag = "-1";
  private static String emulatorType = "";
  private static String country = "";
  private static String province = "";
  private static String city = "";
  static AtomicLong requestCounter = new AtomicLong();

  /**
   * Null, or 0 for the version code, means not yet fetched; a failed lookup is not cached and is
   * retried on the next call.
   */
  private static String versionNameCache = null;

  private static int versionCodeCache = 0;

  private static String appLabelCache = null;

  public static void setAppContext(Context context) {
    AppLogParams.appContext = context;
  }

  /**
   * Builds the base bundle twice from the same state: one instance is registered with
   * DeviceRegisterManager, the other is stored for getCustomHeaders, so they are separate objects.
   */
  public static void refreshCustomHeaders() {
    Bundle basicCustomHeaders = buildBaseParams();
    AppLogParams.addCustomHeaders(buildBaseParams());
    AppLogParams.customHeaders = basicCustomHeaders;
  }

  public static void addCustomHeaders(Bundle customHeaders) {
    try {
      // Any failure from the register manager is swallowed, so header registration errors never
      // reach the caller.
      DeviceRegisterManager.addCustomerHeaser(customHeaders);
    } catch (Throwable ignored) {
    }

  }

  public static Bundle getCustomHeaders() {
    return customHeaders;
  }

  /**
   * Falls back to online until MakerGlobals is configured; afterwards offline mode selects
   * sandbox.
   */
  private static String resolveEnvironment() {
    if (!MakerGlobals.INSTANCE.isConfigured()) {
      return onlineValue;
    }
    return MakerGlobals.INSTANCE.getOfflineMode() ? sandboxValue : onlineValue;
  }

  private static Bundle buildBaseParams() {
    Bundle customHeaders = new Bundle();
    customHeaders.putString(realPackageNameKey, appContext.getPackageName());
    customHeaders.putInt(banOdinKey, 1);
    customHeaders.putString(environmentKey, resolveEnvironment());
    if ("0".equals(emulatorFlag) || "1".equals(emulatorFlag)) {
      customHeaders.putString(emulatorKey, emulatorFlag);
      customHeaders.putString(emulatorTypeKey, emulatorType);
    }
    customHeaders.putString(countryKey, country);
    customHeaders.putString(provinceKey, province);
    customHeaders.putString(cityKey, city);
    return customHeaders;
  }


  /**
   * Uses L0 as the power mode, which in fillCommonParams also allows the openudid parameter.
   */
  public static String appendParamsToUrl(String url, boolean needSsmix) {
    return appendParamsToUrl(url, needSsmix, com.bytedance.bdinstall.a_2.L0);
  }

  public static String appendParamsToUrl(String url, boolean needSsmix, com.bytedance.bdinstall.a_2 powerMode) {
    if (o.isEmpty(url)) {
      return url;
    }

    StringBuilder sb = new StringBuilder(url);
    appendParams(sb, needSsmix, powerMode);
    return sb.toString();
  }

  /**
   * Rewrites the builder in place with the common parameters appended; a null or empty builder is
   * left as is.
   */
  public static void appendParams(StringBuilder sb, boolean needSsmix, com.bytedance.bdinstall.a_2 powerMode) {
    if (sb == null) {
      return;
    }

    String urlOrigin = sb.toString();
    if (TextUtils.isEmpty(urlOrigin)) {
      return;
    }

    Uri uri = Uri.parse(urlOrigin);
    Set<String> queryKeys = uri.getQueryParameterNames();
    Uri.Builder uriBuilder = uri.buildUpon();

    // LinkedHashMap keeps the order fillCommonParams inserts, so appended parameters appear in
    // that order.
    Map<String, String> paramMap = new LinkedHashMap();
    AppLogParams.fillCommonParams(paramMap, needSsmix, powerMode);
    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();

      // Keys already in the URL win: for path?aid=5 the configured aid is not added, and empty
      // values are dropped as well.
      if (queryKeys.contains(key)) {
        continue;
      }

      if (TextUtils.isEmpty(value)) {
        continue;
      }

      uriBuilder.appendQueryParameter(key, entry.getValue());
    }
    // Replaces the whole content because the Uri builder produces the full URL, not a suffix.
    sb.delete(0, sb.length());
    sb.append(uriBuilder.build().toString());
  }

  /**
   * Adds values to paramMap, overwriting same-named entries already in it; with a null map or a
   * null power mode it does nothing.
   */
  public static void fillCommonParams(Map<String, String> paramMap, boolean needSimx, com.bytedance.bdinstall.a_2 powerMode) {
    if (paramMap == null) {
      return;
    }

    if (powerMode == null) {
      return;
    }

    // fill ssids
    Map<String, String> ssids = new HashMap<>();
    // One retry on exception; if both calls fail, ssids stays empty and iid and device_id are
    // simply omitted.
    try {
      DeviceRegisterManager.getSSIDs(ssids);
    } catch (Exception ignore) {
      try {
        DeviceRegisterManager.getSSIDs(ssids);
      } catch (Exception ignored) {
      }
    }

    String iid = ssids.get("install_id");
    if (!o.isEmpty(iid)) {
      paramMap.put(installIdKey, iid);
    }

    String did = ssids.get("device_id");
    if (!o.isEmpty(did)) {
      paramMap.put("device_id", did);
    }

    // Requires setAppContext to have been called with a non-null context.
    Context appContext = AppLogParams.appContext.getApplicationContext();

    if (appContext != null) {
      String ac = l.getNetworkAccessType(appContext);
      if (!o.isEmpty(ac)) {
        paramMap.put("ac", ac);
      }
    }

    // aid is added only once MakerGlobals holds a config.
    MakerConfig makerConfig = MakerGlobals.INSTANCE.getMakerConfig();
    if (makerConfig != null) {
      paramMap.put("aid", String.valueOf(makerConfig.getAppId()));
    }
    paramMap.put("version_name", AppLogParams.getVersionName(appContext));
    paramMap.put(AppLogParams.devicePlatformKey, "android");
    paramMap.put("os", e.isHarmonyUI() ? "harmony" : "android");
    if (needSimx) {
      paramMap.put("ssmix", "a");
    }
    paramMap.put("device_type", Build.MODEL);
    paramMap.put("device_brand", Build.BRAND);
    paramMap.put("language", Locale.getDefault().getLanguage());
    paramMap.put("os_api", String.valueOf(Build.VERSION.SDK_INT));

    try {
      String osVersion = Build.VERSION.RELEASE;
      // Caps the release string at 10 characters: "12.1.0-beta-2" (13) becomes "12.1.0-bet".
      if (osVersion != null && osVersion.length() > 10) {
        osVersion = osVersion.substring(0, 10);
      }
      paramMap.put("os_version", osVersion);
    } catch (Exception ignored) {
    }

    // openudid is sent only in power mode L0 and when the register manager is not in child mode.
    if (powerMode == com.bytedance.bdinstall.a_2.L0 && !DeviceRegisterManager.isChildMode()) {
      String udid = ssids.get("openudid");
      if (!o.isEmpty(udid)) {
        paramMap.put("openudid", udid);
      }

    }

    paramMap.put("manifest_version_code", String.valueOf(AppLogParams.getVersionCode(appContext)));
    String resolution = p.getScreenResolution(appContext);
    if (!o.isEmpty(resolution)) {
      paramMap.put("resolution", resolution);
    }
    int dpi = p.getDpi(appContext);
    if (dpi > 0) {
      paramMap.put("dpi", String.valueOf(dpi));
    }
    // Millisecond timestamp taken on every call, so each built URL differs.
    paramMap.put("_rticket", String.valueOf(System.currentTimeMillis()));

    final String cdid = com.ss.android.deviceregister.utils.a_2.get(appContext);
    if (!o.isEmpty(cdid)) {
      paramMap.put("cdid", cdid);
    }

    // In new-user mode the finished map is passed to the new-user-mode instance last, after every
    // other entry is set.
    if (DeviceRegisterManager.isNewUserMode(appContext)) {
      com.ss.android.deviceregister.newusermode.b.getInstance(appContext).mapCustomParams(paramMap);
    }
  }

  /**
   * Returns the cached name when present; a null versionName from PackageInfo leaves the cache
   * empty, so the lookup repeats.
   */
  public static String getVersionName(Context context) {
    if (versionNameCache != null) {
      return versionNameCache;
    }

    try {
      PackageInfo mPackageInfo = context.getApplicationContext().getPackageManager()
              .getPackageInfo(context.getPackageName(), 0);
      versionNameCache = mPackageInfo.versionName;
      return versionNameCache;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 0 doubles as the not-cached marker, so an app whose version code is 0 queries the package
   * manager on every call.
   */
  public static int getVersionCode(Context context) {
    if (versionCodeCache != 0) {
      return versionCodeCache;
    }

    try {
      PackageInfo mPackageInfo = context.getApplicationContext().getPackageManager()
              .getPackageInfo(context.getPackageName(), 0);
      versionCodeCache = mPackageInfo.versionCode;
      return versionCodeCache;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;

  }

  /**
   * Resolves the app's label resource; a missing resource throws, is caught, and yields "" without
   * caching.
   */
  public static String getAppLabel(Context context) {
    if (appLabelCache != null) {
      return appLabelCache;
    }

    try {
      PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      int labelRes = mPackageInfo.applicationInfo.labelRes;
      appLabelCache = context.getResources().getString(labelRes);
      return appLabelCache;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
