/*
 * Routes numbered calls from a game client to the SDK's RN, RU, Gumiho, location, logging and
 * share services, and hands most replies back as JSON text. Sync calls go through
 * GumihoCallAndroidBridgeSyncFunction, which returns its reply string directly. Async calls go
 * through GumihoCallAndroidBridgeASyncFunction, which passes each reply to a GumihoBridgeCallback
 * along with the method code and task id. The two GumihoAndroid_ entry points log the request and
 * supply the lifecycle service's main activity as context. The static messageListener is set by
 * the async register call, and game-message pushes, sync send-message calls and RN window-close
 * events all read it.
 */
package com.bytedance.ttgame.module.rn.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;
import com.bytedance.ttgame.framework.gbridge.spi.ServiceManager;
import com.bytedance.ttgame.gecko.GsdkGeckoConfig;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.loccom.api.callback.LocationCallback;
import com.bytedance.ttgame.module.rn.api.IActivityListener;
import com.bytedance.ttgame.module.rn.api.IGumihoService;
import com.bytedance.ttgame.module.rn.api.IQueryNotifyListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IRURequestListener;
import com.bytedance.ttgame.module.rn.api.IRUService;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.NotifyData;
import com.bytedance.ttgame.module.rn.api.model.UnityMessage;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import gsdk.impl.rn.DEFAULT.f;
import gsdk.impl.rn.DEFAULT.h;
import gsdk.impl.rn.DEFAULT.i;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static fields and methods, so the bridge is used without an instance.
 */
public class GumihoBridge{
    private static String TAG = "GumihoBridge";

    /**
     * Codes 0 to 3 are read by the sync dispatcher; the async dispatcher gives its own meaning to
     * 0 (CONFIG_USER_INFO) and to 1 to 3 (the fetch calls).
     */
    private static final int GET_GECKO_PATH = 0;
    private static final int GET_KV_CONFIG = 1;
    private static final int GET_COMMON_PARAMS = 2;
    private static final int GET_USER_INFO = 3;

    /**
     * TRACK_EVENT and MONITOR_EVENT are sync codes, while REQUEST shares the value 4 with
     * TRACK_EVENT but is matched only in the async switch, so the two never meet.
     */
    private static final int TRACK_EVENT = 4;
    private static final int MONITOR_EVENT = 5;
    private static final int REQUEST = 4;

    /**
     * Async fetch codes; their values overlap sync GET_KV_CONFIG, GET_COMMON_PARAMS and
     * GET_USER_INFO without conflict because each switch has its own number space.
     */
    private static final int FETCH_ACTIVITY_BY_SCENE_TYPE = 1;
    private static final int FETCH_NOTIFY_BY_SCENE_TYPE = 2;
    private static final int FETCH_NOTIFY_BY_ACTIVITY_ID = 3;
    private static final int CONFIG_USER_INFO = 0;
    /**
     * REGISTER_MESSAGE_LISTENER is matched only by the async switch, while SEND_MESSAGE_TO_GAME
     * and SYNC_GECKO are matched only by the sync switch.
     */
    private static final int REGISTER_MESSAGE_LISTENER = 5;
    private static final int SEND_MESSAGE_TO_GAME = 7;
    private static final int SYNC_GECKO = 6;
    private static final int REQUEST_ENCRYPT = 8;

    /**
     * GET_LOCATION_BY_IP is async and GET_GECKO_CHANNEL_VERSION is sync, so both can use 10;
     * OPEN_GUMIHO_URL_SCHEME is matched by both switches, going through the Gumiho service when
     * called sync and through an Android intent when called async.
     */
    private static final int GET_LOCATION_BY_IP = 10;
    private static final int OPEN_GUMIHO_URL_SCHEME = 11;
    private static final int GET_GECKO_CHANNEL_VERSION = 10;
    private static final int GET_GECKO_RES_PATH = 9;
    private static final int GET_ACCESS_KEY = 8;

    /**
     * Replaced by each async REGISTER_MESSAGE_LISTENER call; the Unity notification listener and
     * the RN window-close handler skip sending while it is null, and sync SEND_MESSAGE_TO_GAME
     * then returns code -1 instead.
     */
    private static GumihoBridgeCallback messageListener;

    /**
     * Sync codes for RN bundle setup and the RN debug switch.
     */
    private static final int INIT_BUNDLE_PACKAGES = 20;
    private static final int SET_RN_DEBUG = 21;
    private static final int GET_RN_DEBUG = 22;

    /**
     * RN_OPEN_PAGE is the only async code in this block; 28 to 31 reach the sync dispatcher only
     * through its default branch.
     */
    private static final int RN_OPEN_PAGE = 23;
    private static final int GET_RN_PAGES = 24;
    private static final int RN_CLOSE_ALL_PAGES = 25;
    private static final int RN_SHOW_TEST_PAGE = 26;
    private static final int LINKING_CAN_OPEN_URL = 27;
    private static final int LINKING_OPEN_URL = 11;
    private static final int SET_BUNDLE_RUNNING = 28;
    private static final int REGISTER_SHARE = 29;
    private static final int REQUEST_SHARE_BEHIND_ENABLE = 30;
    private static final int REQUEST_NEED_USE_PANEL = 31;

    /**
     * Async share codes; their values 6 and 7 coincide with sync SYNC_GECKO and
     * SEND_MESSAGE_TO_GAME without conflict.
     */
    private static  final int REQUEST_SHARE_CONTENT = 6;
    private static  final int REQUEST_SHARE_CONTENT_BEHIND_WITH_STATUS = 7;
    private static  final int REQUEST_PAY = 9;

    /**
     * Each of these getters asks ModuleManager on every call; nothing is cached in this class.
     */
    public static IRNService getRNService() {
        return ModuleManager.INSTANCE.getService(IRNService.class);
    }

    public static IRUService getRUService() {
        return ModuleManager.INSTANCE.getService(IRUService.class);
    }

    public static IGumihoService getGumihoService() {
        return ModuleManager.INSTANCE.getService(IGumihoService.class);
    }

    // 提供给客户端调用的接口
    public static String GumihoAndroid_BridgeSyncFunction(int syncMethodType, String params, String taskId){
        // Logs the code, raw params and task id before dispatching.
        Log.d(TAG,"syncMethodType: "+syncMethodType+" params: "+params +" taskId: "+taskId);
        // The lifecycle service's main activity becomes the context for every sync case that needs
        // one, such as resolving URLs or closing RN pages.
        return GumihoCallAndroidBridgeSyncFunction(ModuleManager.INSTANCE.getService(ILifecycleService.class).getMainActivity().get(),syncMethodType, params, taskId);
    }

    // 提供给Android调用的接口
    public static String GumihoCallAndroidBridgeSyncFunction(Activity context,int syncMethodType, String params, String taskId){

        // Cases that return build their own reply; cases that break fall through to the shared
        // success reply at the end of the method.
        switch (syncMethodType){
            case GET_GECKO_PATH:
                // Returned as a bare string, not wrapped in JSON.
                return getRUService().bundlePrePath();
            case GET_KV_CONFIG:
                // The KV config object's own toString is returned, with no code or message
                // wrapper.
                return getRUService().getKvConfig().toString();
            case GET_COMMON_PARAMS: {
                // When the Gumiho service is absent nothing is added, so the reply is the empty
                // object {}.
                IGumihoService iGumihoService = getGumihoService();
                JSONObject jsonObject = new JSONObject();
                if(iGumihoService != null) {

                    // Host-supplied common params are passed to f.a first, and the fixed SDK
                    // fields follow them.
                    HashMap<String, String> ruCommParams = iGumihoService.getCommonParams();
                    if (ruCommParams != null) {
                        for (Map.Entry<String, String> entry : ruCommParams.entrySet()) {
                            f.a(jsonObject, entry.getKey(), entry.getValue());
                        }
                    }

                    f.a(jsonObject, "access_token", iGumihoService.getAccessToken());
                    // Language and country joined by an underscore: en and US give en_US, and a
                    // locale with no country gives en_.
                    f.a(jsonObject, "sdk_language", Locale.getDefault().getLanguage()+ "_" + Locale.getDefault().getCountry());
                    f.a(jsonObject, "did", iGumihoService.getDeviceId());
                    f.a(jsonObject, "sdk_app_id", iGumihoService.getAppId());
                    f.a(jsonObject, "sdk_version", iGumihoService.getSdkVersion());
                    f.a(jsonObject, "gumiho_version", iGumihoService.getGumihoVersion());
                    f.a(jsonObject, "server_id", iGumihoService.getServerId());
                    f.a(jsonObject, "role_id", iGumihoService.getRoleId());
                    f.a(jsonObject, "role_name", iGumihoService.getRoleName());
                    f.a(jsonObject, "friend_role_id", iGumihoService.getHostRoleId());
                    f.a(jsonObject, "friend_uid", iGumihoService.getHostGsdkOpenId());
                    f.a(jsonObject, "sdk_open_id", iGumihoService.getUniqueId());
                    // hostLoaction and serverRegion both take getServerRegion, and sdk_open_id is
                    // passed twice, both times from getUniqueId.
                    f.a(jsonObject, "hostLoaction", iGumihoService.getServerRegion());
                    f.a(jsonObject, "serverRegion", iGumihoService.getServerRegion());
                    f.a(jsonObject, "secretUid", iGumihoService.getSecretUid());
                    f.a(jsonObject, "sdk_open_id", iGumihoService.getUniqueId());
                    f.a(jsonObject, "channel_op", iGumihoService.getChannelOp());
                }

                String result = jsonObject.toString();
                return result;
            }
            case GET_USER_INFO:
                // Reads from the RU service, unlike GET_COMMON_PARAMS, which reads from the Gumiho
                // service; userInfo is then passed under the data key of the returned object.
                JSONObject userInfo = new JSONObject();
                f.a(userInfo, "access_token", getRUService().getAccessToken());
                f.a(userInfo, "sdk_open_id", getRUService().getUniqueId());

                HashMap<String, String> commonParams = getRUService().getCommonParams();
                // channel is included only when the common params map exists and holds that key.
                if(commonParams != null && commonParams.containsKey("channel")) {
                    String channel = commonParams.get("channel");
                    f.a(userInfo, "channel", channel);
                }

                JSONObject rtnRst = new JSONObject();
                f.a(rtnRst, "data", userInfo);
                return rtnRst.toString();

            case TRACK_EVENT:{
                // Defaults survive a parse failure: if eventName is missing, getString throws
                // before params is read, so sendLog still runs with an empty name and an empty
                // object.
                String eventName = "";
                JSONObject eventParams = new JSONObject();
                JSONObject originParams = i.d(params);
                try {
                    eventName = originParams.getString("eventName");
                    eventParams = originParams.getJSONObject("params");

                } catch (Exception e) {

                }
                // Runs for every TRACK_EVENT call, whether or not parsing succeeded.
                ModuleManager.INSTANCE.getService(ICoreInternalService.class).sendLog(false,eventName,eventParams);
                break;
            }

            case MONITOR_EVENT:{

                // The getters run in order inside one try, so the first missing key stops the
                // rest: with eventName and category present but metric absent, metric and extra
                // keep their empty defaults.
                String eventName = "";
                JSONObject category = new JSONObject();
                JSONObject metric = new JSONObject();
                JSONObject extra = new JSONObject();

                JSONObject originParams = i.d(params);
                try {
                    eventName = originParams.getString("eventName");
                    category = originParams.getJSONObject("category");
                    metric = originParams.getJSONObject("metric");
                    extra = originParams.getJSONObject("extra");

                } catch (Exception e) {

                }
                // monitorEvent runs even when every field kept its default.
                getRUService().monitorEvent(eventName,category,metric,extra);
                break;
            }
            case SEND_MESSAGE_TO_GAME:{
                // Forwards the raw params string unchanged to the registered listener with this
                // sync code and task id, then falls through to the shared success reply.
                if(messageListener != null) {
                    messageListener.onResult(syncMethodType, taskId, 0,0,params);
                } else {
                    // With no registered listener the call returns code -1 instead of success;
                    // only async REGISTER_MESSAGE_LISTENER sets one.
                    JSONObject message = new JSONObject();
                    f.a(message,"code", -1);
                    f.a(message,"message", "messageLinstner is not registed");
                    return message.toString();
                }
                break;
            }
            case SYNC_GECKO:{
                getRNService().syncGecko();
                break;
            }

            case GET_GECKO_RES_PATH: {

                // Any exception while reading the channel returns an empty string, as do an empty
                // channel and an empty version, so callers must treat an empty reply as no
                // resource path.
                JSONObject jsonObject = i.d(params);
                String channel = "";
                try {
                    channel = jsonObject.optString("channel","");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                if(TextUtils.isEmpty(channel)) {
                    return "";
                }

                String geckoVersion = getGumihoService().getGeckoResChannelVersion(context,channel);
                if(TextUtils.isEmpty(geckoVersion)) {
                    return "";
                }
                // Joins root, access key, channel, version and res with the platform separator;
                // with channel ui and version 42 on Android the tail reads key/ui/42/res.
                return getGumihoService().getGeckoResPath() +File.separator+ GsdkGeckoConfig.getGeckoAdAccessKey() + File.separator +
                        channel + File.separator + geckoVersion + File.separator + "res";
            }

            case GET_ACCESS_KEY:
                // The same access key forms a directory level in GET_GECKO_RES_PATH.
                return GsdkGeckoConfig.getGeckoAdAccessKey();

                // 获取Gecko的具体版本
            case GET_GECKO_CHANNEL_VERSION:
                // Same channel checks as GET_GECKO_RES_PATH, but this case returns the version
                // string itself.
                JSONObject jsonObject = i.d(params);
                String channel = "";
                try {
                    channel = jsonObject.optString("channel","");
                } catch (Exception e) {
                    return "";
                }
                if(TextUtils.isEmpty(channel)) {
                    return "";
                }
                return getGumihoService().getGeckoResChannelVersion(context,channel);

            case OPEN_GUMIHO_URL_SCHEME: {
                // A missing url key becomes an empty string before it reaches openGumihoUrlScheme,
                // and that call's result code is sent back under code.
                String url = i.d(params).optString("url", "");
                int resultCode = getGumihoService().openGumihoUrlScheme(context, url);
                JSONObject result1 = new JSONObject();
                f.a(result1,"code", resultCode);
                return result1.toString();
            }

            // RN相关方法的同步接口
            case INIT_BUNDLE_PACKAGES:
                // The shared success reply follows once initBundlePackages returns.
                getRNService().initBundlePackages(context);
                break;
            case SET_RN_DEBUG: {
                // The value is cast to String and parsed with Boolean.valueOf, so only true in any
                // letter case turns debug on; a missing key or any other text turns it off.
                Map rnParams = i.b(params);
                boolean rnDebug = Boolean.valueOf((String)rnParams.get("rnDebug"));
                getRNService().setRNDebug(rnDebug);
                break;
            }

            case GET_RN_DEBUG: {
                JSONObject result3 = new JSONObject();
                f.a(result3,"status", getRNService().getRNDebug());
                return result3.toString();
            }
            case GET_RN_PAGES:
                // Returns the text of f.a applied to the open-window list, not a code and message
                // object.
                return f.a(getRNService().getOpenWindowList()).toString();

            case RN_CLOSE_ALL_PAGES:
                getRNService().popAllWindow(context);
                break;

            case RN_SHOW_TEST_PAGE:
                getRNService().showTestPage(context);
                break;

            case LINKING_CAN_OPEN_URL:
                Map linkingParams = i.b(params);
                String url = (String)linkingParams.get("url");
                // An empty url gets code -1 before any intent is built.
                if(i.a(url)) {
                    JSONObject result2 = new JSONObject();
                    f.a(result2,"code", -1);
                    f.a(result2,"message", "url is empty");
                    return result2.toString();
                } else {
                    try {
                        // In this block the local Intent named i hides the class i, so i refers to
                        // the intent until the block ends.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // canOpen is true when the package manager resolves an activity for an
                        // ACTION_VIEW intent on this URI; code stays 0 either way, so code 0 with
                        // canOpen false means nothing handles the URL.
                        ComponentName componentName = i.resolveActivity(context.getApplication().getPackageManager());
                        boolean canHandleUrl = componentName != null;
                        JSONObject result2 = new JSONObject();
                        f.a(result2,"code", 0);
                        f.a(result2,"canOpen", canHandleUrl);
                        f.a(result2,"message", "success");
                        return result2.toString();
                    } catch (Exception e) {
                        // Any exception, including one from a null context, gives code -1 with the
                        // exception's message.
                        JSONObject result2 = new JSONObject();
                        f.a(result2,"code", -1);
                        f.a(result2,"message", e.getMessage());
                        return result2.toString();
                    }
                }


            // Codes 28 to 31 sit in a second switch under default; a code that neither switch
            // matches gets code -1 with its message.
            default:{
                switch (syncMethodType) {
                    case SET_BUNDLE_RUNNING:{
                        // running defaults to false when absent.
                        boolean b = i.d(params).optBoolean("running",false);
                        Log.d("SET_BUNDLE_RUNNING",""+b);
                        try {
                            // The bundle-copy class is looked up by name at run time and
                            // setBundleRunning is invoked with the Class object as the receiver.
                            Class clazz = Class.forName("com.bytedance.react.framework.utils.BundleFileCopy");
                            Method method = clazz.getDeclaredMethod("setBundleRunning",boolean.class);
                            method.invoke(clazz,b);
                         } catch (Throwable e) {
                            // Every failure, including a missing class or method, is printed and
                            // dropped, and the caller still gets the shared success reply.
                            e.printStackTrace();
                            // 走空实现就好
                         }
                        break;
                    }
                    case REGISTER_SHARE:{
                        // The reply follows h.b: true gives code 0 with share exist, and false
                        // gives -1 with share not exist.
                        boolean b = h.b();
                        JSONObject rtnObj = new JSONObject();
                        if(b) {
                            f.a(rtnObj,"code",0);
                            f.a(rtnObj,"message","share exist");
                        } else {
                            f.a(rtnObj,"code",-1);
                            f.a(rtnObj,"message","share not exist");
                        }
                        return rtnObj.toString();
                    }
                    case REQUEST_SHARE_BEHIND_ENABLE:{
                        // Same pattern with h.c: true gives code 0 and false gives -1.
                        boolean b = h.c();
                        JSONObject rtnObj = new JSONObject();
                        if(b) {
                            f.a(rtnObj,"code",0);
                            f.a(rtnObj,"message","share behind enable");
                        } else {
                            f.a(rtnObj,"code",-1);
                            f.a(rtnObj,"message","share behind disable");
                        }
                        return rtnObj.toString();
                    }
                    case REQUEST_NEED_USE_PANEL:{
                        // need defaults to false and is handed to h.a; the reply is the shared
                        // success object.
                        JSONObject jsonObject1 = i.d(params);
                        boolean need = jsonObject1.optBoolean("need",false);
                        h.a(need);
                        break;
                    }
                    default:
                        JSONObject rtnObj = new JSONObject();
                        f.a(rtnObj,"code",-1);
                        f.a(rtnObj,"message","no such ysnc bridge method");
                        return rtnObj.toString();
                }
                // Reached after the inner cases that break, leading to the shared success reply.
                break;
            }

        }

        // Built only for cases that break; every returning case skips it.
        JSONObject result = new JSONObject();
        f.a(result,"code", 0);
        f.a(result,"message", "success");
        return result.toString();
    }

    // 提供给客户端调用的接口
    public static void GumihoAndroid_BridgeAsyncFunction(int asyncMethodType,String params,String taskId, GumihoBridgeCallback callback){
        // Logs the code, raw params and task id before dispatching.
        Log.d(TAG,"asyncMethodType: "+asyncMethodType+" params: "+params +" taskId: "+taskId);
        // The lifecycle service's main activity is the context, so async cases that start
        // activities or open pages run against it.
        GumihoCallAndroidBridgeASyncFunction(ModuleManager.INSTANCE.getService(ILifecycleService.class).getMainActivity().get(),asyncMethodType, params,taskId,callback);
    }

    // 提供给ru内部调用的接口
    public static void GumihoCallAndroidBridgeASyncFunction(Activity context,int asyncMethodType,String params,String taskId, GumihoBridgeCallback callback){
        // Starts empty; if building the flat map throws, the exception or error is printed and the
        // map stays empty, so every later paramMap.get returns null.
        Map<String, String> paramMap = new HashMap<>();

        try {
            // Most async cases read their string arguments from this map; the share cases pass
            // i.d(params) on directly instead.
            paramMap = i.a(i.d(params).toString(), paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        switch (asyncMethodType){
            case GET_LOCATION_BY_IP:
                // With no activity, the application context is cast to Application for the
                // location call.
                ModuleManager.INSTANCE.getService(ILocationCommonService.class).getLocationByIp(context != null ? context.getApplication() : (Application) ModuleManager.INSTANCE.getAppContext().getApplicationContext(), new LocationCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The result is cast to Location and handed to onLocation, a method of
                        // this anonymous listener.
                        Location location = (Location) object;
                        onLocation(location);
                    }

                    public void onLocation(Location location) {
                        JSONObject result = new JSONObject();
                        f.a(result,"code", 0);
                        // A null location still reports code 0 with outcome 0 and 0, carrying a
                        // message instead of data.
                        if(location != null) {
                            JSONObject response = new JSONObject();
                            f.a(response, "country", location.getCountry());
                            f.a(response, "countryAsci", location.getCountryAsci());
                            f.a(response, "province", location.getProvince());
                            f.a(response, "provinceAsci", location.getProvinceAsci());
                            f.a(response, "city", location.getCity());
                            f.a(response, "cityAsci", location.getCityAsci());
                            f.a(response, "district", location.getDistrict());
                            f.a(response, "districtAsci", location.getDistrictAsci());
                            f.a(response, "countryCode", location.getCountryCode());
                            f.a(response, "isDisputed", location.isDisputed());
                            f.a(response, "latitude", location.getLatitude());
                            f.a(response, "longitude", location.getLongitude());
                            f.a(response, "countryGeoNameId", location.getCountryGeoNameId());
                            f.a(response, "cityGeoNameId", location.getCityGeoNameId());
                            f.a(response, "districtGeoNameId", location.getDistrictGeoNameId());
                            f.a(response, "administrativeAreaGeoNameId", location.getAdministrativeAreaGeoNameId());
                            f.a(result, "data", response);
                            callback.onResult(asyncMethodType, taskId,0, 0,result.toString());
                        } else {
                            f.a(result,"message", "location by ip is empty.");
                            callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                        }
                    }
                    @Override
                    public void onFailed(GSDKError error) {
                        JSONObject result = new JSONObject();
                        // Copies each GSDKError field into the reply and passes its code and extra
                        // error code as the two outcome ints.
                        f.a(result,"code",  error.getCode());
                        f.a(result,"message",  error.getMessage());
                        f.a(result,"extraErrorCode",  error.getExtraErrorCode());
                        f.a(result,"extraErrorMessage",  error.getExtraErrorMessage());
                        f.a(result,"additionalInfo",  error.getAdditionalInfo());
                        callback.onResult(asyncMethodType, taskId,error.getCode(), error.getExtraErrorCode(), result.toString());
                    }
                 });
                break;
            case OPEN_GUMIHO_URL_SCHEME: {
                // A missing url key, or params that could not be turned into the map, leaves url
                // null here.
                String url = paramMap.get("url");
                if(i.a(url)) {
                    JSONObject result = new JSONObject();
                    f.a(result,"code", -1);
                    f.a(result,"message", "url is empty");
                    // The outcome ints are 0 and 0 here while the JSON code is -1, so a caller has
                    // to read the JSON to see the rejection.
                    callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme());
                        // Falls back to the app context when no activity was given; the app's
                        // package name is then compared with the resolved handler's package.
                        Context app = context != null ? context.getApplication() : ModuleManager.INSTANCE.getAppContext();
                        String gameId = app.getPackageName();
                        ComponentName componentName = i.resolveActivity(app.getPackageManager());
                        String packageName = "";
                        if(componentName != null) {
                            packageName = componentName.getPackageName();
                        }

                        // FLAG_ACTIVITY_NEW_TASK is added when there is no activity, which Android
                        // needs when starting from a non-activity context, or when the handler
                        // belongs to another package or none was resolved; a URL handled inside
                        // this app and opened from an activity stays in the current task.
                        if( context == null || !gameId.equals(packageName)) {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        if (context != null) {
                            context.startActivity(i);
                        } else {
                            app.startActivity(i);
                        }
                        JSONObject result = new JSONObject();
                        f.a(result,"code", 0);
                        f.a(result,"message", "success");
                        callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                    } catch (Exception e) {
                        // startActivity failures, such as no handler for the URL, end here with
                        // code -1 and outcome -1 and -1.
                        JSONObject result = new JSONObject();
                        f.a(result,"code", -1);
                        f.a(result,"message", e.getMessage());
                        callback.onResult(asyncMethodType, taskId,-1, -1, result.toString());
                    }

                }
                break;
            }

            case RN_OPEN_PAGE: {
                // inGameId and params are optional; params is a JSON object string whose top-level
                // keys become the page parameters.
                String url = paramMap.get("url");
                String ingameId = paramMap.get("inGameId");
                String pageParams = paramMap.get("params");
                IRNService rnService = getRNService();
                final Map<String, Object> realPageParams = new HashMap<>();
                if(!i.a(pageParams)) {
                    try {
                        // A string that is not a JSON object throws before any key is copied, so
                        // the page opens with an empty parameter map.
                        JSONObject jsonObject = new JSONObject(pageParams);
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            realPageParams.put(key, jsonObject.get(key));
                        }
                    } catch (JSONException e) {

                    }
                }

                Uri bundleUri = Uri.parse(url);
                if(bundleUri != null && bundleUri.getHost() != null && bundleUri.getHost().equals("gumihoapp")) {
                    String realUrl = bundleUri.getQueryParameter("url"); // 取出 url 查询参数
                    int resultCode = ServiceManager.get().getService(IGumihoService.class).openGumihoUrlScheme(context, realUrl);
                    JSONObject result = new JSONObject();
                    BaseModule.add(result,"code", resultCode);
                    callback.onResult(asyncMethodType, taskId,resultCode, resultCode, result.toString());

                    return;
                }

                // Progress is reported on this call's task id: window creation with type 1 and the
                // window id, and page creation with type 2 and window id 0.
                rnService.appOpenMarketUrl(context, url, ingameId,  realPageParams, new IRNPageListener() {
                    @Override
                    public void onWindowCreated(String windowId) {
                        JSONObject result = new JSONObject();
                        f.a(result,"code", 0);
                        f.a(result,"type", 1);
                        f.a(result,"windowId",windowId);
                        callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                    }

                    @Override
                    public void onPageCreated() {
                        JSONObject result = new JSONObject();
                        f.a(result,"code", 0);
                        f.a(result,"type", 2);
                        f.a(result,"windowId", "0");
                        callback.onResult(asyncMethodType, taskId, 0,0, result.toString());
                    }

                    @Override
                    public void onFailed(String errorInfo) {
                        // The error text is not included; only code -1 is sent.
                        JSONObject result = new JSONObject();
                        f.a(result,"code", -1);
                        callback.onResult(asyncMethodType, taskId,-1, -1, result.toString());
                    }

                    @Override
                    public void onClose(String windowId, String page_id) {
                        // A window close goes through the shared messageListener instead of this
                        // call's callback and is dropped when none is registered; a JSON error is
                        // only printed, so a partly built message can still be sent.
                        JSONObject message = new JSONObject();
                        try {
                            message.put("action","window_status_change");
                            message.put("message","");

                            JSONObject params = new JSONObject();
                            params.put("operation","close");

                            // 1 market 2 ingame
                            int type = 1;
                            if(!i.a(page_id)) {
                                type = 2;
                            }
                            params.put("page_type",type);
                            params.put("ingame_id",page_id);
                            params.put("window_id",windowId);
                            message.put("params",params);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(messageListener != null) {
                            messageListener.onResult(asyncMethodType, taskId, 0,0,message.toString());
                        }
                    }

                    @Override
                    public void onMessage(String ingameId, String action, HashMap<String, Object> messageBody, String message) {

                    }

                    @Override
                    public void onNetworkError(GSDKError error) {
                        JSONObject result = new JSONObject();
                        // A null error leaves the object empty and reports -1 and -1.
                        if (error != null) {
                            f.a(result,"code",  error.getCode());
                            f.a(result,"message",  error.getMessage());
                        }

                        callback.onResult(asyncMethodType, taskId,error != null ? error.getCode() : -1, error != null ? error.getExtraErrorCode() : -1, result.toString());
                    }

                });
                break;
            }


            case FETCH_ACTIVITY_BY_SCENE_TYPE: {
                // The scene type is read from the type key and passed to openFaceVerify, whose
                // activity list arrives in onMarketListGet.
                String sceneType = paramMap.get("type");
                getRNService().openFaceVerify(context, sceneType, new IActivityListener() {
                    @Override
                    public void onMarketListGet(List<Map<String, String>> activityTasks) {
                        // A null list is replaced by an empty one, so f.a always receives a list.
                        if(activityTasks == null) {
                            activityTasks = new ArrayList<>();
                        }
                        callback.onResult(asyncMethodType, taskId, 0, 0, f.a(activityTasks).toString());
                    }

                    @Override
                    public void onNetworkError(GSDKError error) {
                        JSONObject result = new JSONObject();
                        if (error != null) {
                            f.a(result,"code",  error.getCode());
                            f.a(result,"message",  error.getMessage());
                        }

                        // Same null-error handling as the page listener: a missing error gives -1
                        // and -1 with an empty object.
                        callback.onResult(asyncMethodType, taskId,error != null ? error.getCode() : -1, error != null ? error.getExtraErrorCode() : -1, result.toString());
                    }
                });
                break;
            }

            case FETCH_NOTIFY_BY_SCENE_TYPE: {
                // The scene type is read from the id key, the same key the by-activity-id case
                // uses.
                String sceneType = paramMap.get("id");
                getRNService().queryActivityNotifyByType(context, sceneType, new IQueryNotifyListener() {
                    @Override
                    public void onSuccess(List<NotifyData> data) {
                        // Null data becomes an empty list before it is passed to f.a.
                        if(data == null) {
                            data = new ArrayList<>();
                        }
                        callback.onResult(asyncMethodType, taskId,0, 0,  f.a(data).toString());
                    }

                    @Override
                    public void onFailed() {
                        // onFailed carries no detail, so the reply is code -1 alone with outcome
                        // -1 and -1.
                        JSONObject result = new JSONObject();
                        f.a(result,"code", -1);
                        callback.onResult(asyncMethodType, taskId, -1,-1, result.toString());
                    }


                    @Override
                    public void onNetworkError(GSDKError error) {
                        JSONObject result = new JSONObject();
                        if (error != null) {
                            f.a(result,"code",  error.getCode());
                            f.a(result,"message",  error.getMessage());
                        }
                         callback.onResult(asyncMethodType, taskId,error != null ? error.getCode() : -1, error != null ? error.getExtraErrorCode() : -1, result.toString());
                    }
                });
                break;
            }

            case FETCH_NOTIFY_BY_ACTIVITY_ID: {
                // Reply handling matches the by-scene query; only the lookup differs.
                String activityId = paramMap.get("id");
                getRNService().queryActivityNotifyById(context, activityId, new IQueryNotifyListener() {
                    @Override
                    public void onSuccess(List<NotifyData> data) {
                        if(data == null) {
                            data = new ArrayList<>();
                        }
                        callback.onResult(asyncMethodType, taskId,0, 0,  f.a(data).toString());
                    }

                    @Override
                    public void onFailed() {
                        JSONObject result = new JSONObject();
                        f.a(result,"code", -1);
                        callback.onResult(asyncMethodType, taskId, -1,-1, result.toString());
                    }

                    @Override
                    public void onNetworkError(GSDKError error) {
                        JSONObject result = new JSONObject();
                        if (error != null) {
                            f.a(result,"code",  error.getCode());
                            f.a(result,"message",  error.getMessage());
                        }
                         callback.onResult(asyncMethodType, taskId,error != null ? error.getCode() : -1, error != null ? error.getExtraErrorCode() : -1, result.toString());
                    }
                });
                break;
            }

            case CONFIG_USER_INFO: {
                String roleId = paramMap.get("roleId");
                String serverId = paramMap.get("serverId");
                String roleName = paramMap.get("roleName");
                JSONObject result = new JSONObject();
                // roleId and serverId are required and roleName may be missing; a rejection sends
                // -3200001 as text in the JSON and as an int in both outcome slots.
                if(i.a(roleId) || i.a(serverId)) {
                    f.a(result,"code", "-3200001");
                    f.a(result,"message",  "miss roleId or serverId");
                    callback.onResult(asyncMethodType, taskId, -3200001, -3200001, result.toString());
                    return;
                }
                // The builder collects the three role fields for updateGameConfig.
                GmUploadInfo gmInfo = new GmUploadInfo.Builder().setRoleid(roleId).setServerId(serverId).setRolename(roleName).build();
                // No listener is passed, so the success below is sent without waiting for any
                // result from updateGameConfig.
                getRNService().updateGameConfig(context, gmInfo, null);
                f.a(result,"code", "0");
                f.a(result,"message",  "success");
                callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                break;
            }

            case REQUEST: {
                // The empty defaults are replaced by map values, which are null for missing keys.
                String url = "";
                String method = "";
                String oriParamsString = "";
                String headersString = "";
                try {
                    url = paramMap.get("url");
                    method = paramMap.get("type");
                    oriParamsString = paramMap.get("params");
                    headersString = paramMap.get("headers");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isJson is optional and defaults to 0; a present value is parsed as an integer.
                int isJSON = paramMap.get("isJson") != null ? Integer.valueOf(paramMap.get("isJson")) : 0;
                // The nested params and headers strings each go through i.a into their own map,
                // and the raw params string is also passed on unchanged.
                Map<String,String> requestParams = i.a(oriParamsString,  new HashMap<>());
                Map<String,String> requestHeaders = i.a(headersString,  new HashMap<>());
                // One result object is shared by the three listener methods; each writes its own
                // code and fields before sending.
                JSONObject result = new JSONObject();

                getGumihoService().request(url, method, requestParams, requestHeaders, oriParamsString ,isJSON, new IRURequestListener() {
                    @Override
                    public void onSuccess(String responseString, String headers) {
                        f.a(result,"code", 0);
                        f.a(result,"data",responseString);
                        f.a(result,"headers",headers);
                        callback.onResult(asyncMethodType, taskId,0, 0, result.toString());
                    }

                    @Override
                    public void onFail(String message) {
                        f.a(result,"code", -1);
                        f.a(result,"message",message);
                        callback.onResult(asyncMethodType, taskId,-1, -1, result.toString());
                    }

                    @Override
                    public void onError(String message) {
                        f.a(result,"code", -1);
                        f.a(result,"message",message);
                        callback.onResult(asyncMethodType, taskId, -1,-1, result.toString());
                    }
                });
                break;
            }

            case REGISTER_MESSAGE_LISTENER: {
                // The latest registration's callback replaces any earlier one for every user of
                // the shared listener.
                messageListener = callback;
                // Each registration adds a notification listener that reads messageListener when a
                // message arrives, so messages reach the latest callback but carry the code and
                // task id of the registration that created this listener.
                getRNService().registerRNUnityNotificationListener(new IUnityNotificationListener() {
                    @Override
                    public void OnUnityRegisterUpdateListener(UnityMessage unityMessage) {
                        if(messageListener != null) {
                            // Null messages and messages with an empty action are dropped.
                            if(unityMessage == null) {
                                return;
                            }
                            if(TextUtils.isEmpty(unityMessage.getAction())) {
                                return;
                            }

                            JSONObject result = new JSONObject();
                            f.a(result,"action", unityMessage.getAction());
                            f.a(result,"message", unityMessage.getMessage());
                            f.a(result,"messageType", unityMessage.getMessageType());

                            Map<String, Object> params = unityMessage.getParams();
                            JSONObject jsonObject = null;
                            // When the message has no params map, an empty object is passed for
                            // params.
                            if(params != null) {
                                jsonObject = new JSONObject();
                                for (Map.Entry<String, Object> entry : params.entrySet()){
                                    f.a(jsonObject, entry.getKey().toString(), entry.getValue());
                                }
                            }
                            if(jsonObject == null) {
                                jsonObject = new JSONObject();
                            }
                            f.a(result, "params", jsonObject);
                            messageListener.onResult(asyncMethodType, taskId, 0, 0,result.toString());
                        }
                    }
                });
                break;
            }
            case REQUEST_SHARE_CONTENT://分享
                // The share helper gets the parsed params object and reports back through h.a_2.
                h.a(context,i.d(params),new h.a_2() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // code defaults to -1 and extraErrorCode defaults to code; a reply of
                        // {"code":0} is sent with 0 and 0, and one with neither key with -1 and
                        // -1.
                        int code = jsonObject.optInt("code",-1);
                        int extraErrorCode = jsonObject.optInt("extraErrorCode",code);
                        callback.onResult(asyncMethodType, taskId, code, extraErrorCode,jsonObject.toString());
                    }
                });
                break;
            case REQUEST_SHARE_CONTENT_BEHIND_WITH_STATUS:// 背后回调
                h.b(context,i.d(params),new h.a_2() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // Same code mapping as the plain share request.
                        int code = jsonObject.optInt("code",-1);
                        int extraErrorCode = jsonObject.optInt("extraErrorCode",code);
                        callback.onResult(asyncMethodType, taskId, code, extraErrorCode,jsonObject.toString());
                    }
                });
                break;
            default:
                // Unknown async codes get code -1 with outcome -1 and -1; as the last label,
                // default needs no break.
                JSONObject result = new JSONObject();
                f.a(result,"code", -1);
                f.a(result,"message","no such async bridge method");
                callback.onResult(asyncMethodType, taskId, -1, -1, result.toString());
        }
    }

}
