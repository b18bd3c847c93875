/*
 * Connects a React Native layer to host SDK services. It loads and releases offline resource
 * packages per channel, sends HTTP requests and reshapes their responses, opens URLs in other
 * apps, and reads identity, region and version values. Every public method is wrapped in a pair of
 * ModuleApiMonitor enter and exit calls that carry the same module tag, interface name, class
 * name, method name, parameter type names and return type name. The resource methods share one
 * cache of GeckoResLoader objects keyed by channel, which is filled lazily and emptied by the
 * release methods. Most getters look up services through ModuleManager.INSTANCE, while several
 * read static fields of MarketRoleInfo or UserInfoHelper directly, and request results reach
 * callers only through listener callbacks.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.common.utility.UrlUtils;
import com.bytedance.falconx.loader.GeckoResLoader;
import com.bytedance.gumiho.GumihoManager;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.SpUtil;
import com.bytedance.ttgame.gecko.GsdkGeckoConfig;
import com.bytedance.ttgame.library.boot_manager.BootTaskType;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.applog.IAppLogService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor;
import com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener;
import com.bytedance.ttgame.module.rn.api.IGumihoRequestListener;
import com.bytedance.ttgame.module.rn.api.IGumihoService;
import com.bytedance.ttgame.module.rn.api.IRURequestListener;
import com.bytedance.ttgame.rn.market.MarketRoleInfo;

import gsdk.impl.rn.DEFAULT.UserInfoHelper;
import gsdk.impl.rn.DEFAULT.RequestHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Implements IGumihoService. getCommonParams looks up IGumihoService through ModuleManager, so it
 * reaches whichever instance is registered there rather than calling this object directly.
 */
@BootTaskType(Task.class)
public class GumihoService implements IGumihoService {
    /**
     * Records entry and exit for each public method. Every return path, including the early ones,
     * calls onApiExit with the same arguments as its onApiEnter, and a new return path must do the
     * same. An exception that escapes a method skips its exit call.
     */
    public final ModuleApiMonitor moduleApiMonitor = new ModuleApiMonitor();


    @Override
    public void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "monitorEvent", new String[]{String.class.getName(), JSONObject.class.getName(), JSONObject.class.getName(), JSONObject.class.getName()}, "void");
        try {
            // The event goes first to the main internal service and then to the SDK monitor log
            // service. Both forwards share one try block, so an exception from the first lookup or
            // forward skips the second, and the caller never sees the error.
            ModuleManager.INSTANCE.getService(IMainInternalService.class).monitorEvent(name, category, metric, extra);
            ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorEvent(name, category, metric, extra);
        } catch (Exception e) {
            // monitoring failures are ignored
        }
        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "monitorEvent", new String[]{String.class.getName(), JSONObject.class.getName(), JSONObject.class.getName(), JSONObject.class.getName()}, "void");
    }


    private static final String LOG_TAG = "GumihoService";
    /**
     * Caches one loader per channel name. Entries are created only by getGeckoResLoader and
     * removed only by the two release methods. Because the map is concurrent,
     * releaseGeckoResAllChannels can remove entries while iterating over them without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, GeckoResLoader> mGeckoResLoaders = new ConcurrentHashMap<>();

    @Override
    public String getGeckoResPath() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGeckoResPath", new String[]{}, "java.lang.String");

        // The root directory comes from the app context held by the main internal service, so this
        // result does not depend on anything in mGeckoResLoaders.
        String originalPath = GsdkGeckoConfig.offlineRootDir(ModuleManager.INSTANCE.getService(IMainInternalService.class).getAppContext());

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGeckoResPath", new String[]{}, "java.lang.String");

        return originalPath;
    }

    @Override
    public void loadGeckoResChannel(Activity activity, String channel, String filePath, IGumihoGeckoResListener listener) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "loadGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

        // The loader key joins channel and relative path with the platform separator. For example,
        // channel "main" and filePath "index.js" give "main/index.js" on Android.
        String key = channel + File.separator + filePath;

        // The loader is obtained outside the try block, so an exception while building a new
        // loader reaches the caller rather than the listener, and the exit monitor call is
        // skipped.
        GeckoResLoader mGeckoResLoader = this.getGeckoResLoader(activity, channel);

        try {
            InputStream inputStream = mGeckoResLoader.getInputStream(key);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream. Each pass copies only len bytes, so a short final
            // read of 300 bytes adds 300 bytes, not 1024.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            inputStream.close();

            // ByteArrayOutputStream.toString decodes the collected bytes with the platform default
            // charset.
            String result = baos.toString();
            // Code 0 carries the file text. Code -1 carries an Exception's text, and -2 carries
            // the text of any other Throwable, such as an Error. The listener is called on the
            // calling thread before this method returns.
            listener.onResult(0, channel, result);
        } catch (Exception e) {
            listener.onResult(-1, channel, e.toString());
        } catch (Throwable t) {
            listener.onResult(-2, channel, t.toString());
        }

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "loadGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

    }

    /**
     * Returns the cached loader for the channel, or builds one and caches it. All loaders use the
     * same access key and the "bundles" folder under the activity's files directory, so the
     * channel only selects the cache slot. The activity is used only when a loader is built, and
     * later calls reuse that loader even when they pass a different activity.
     */
    private GeckoResLoader getGeckoResLoader(Activity activity, String channel) {
        GeckoResLoader mGeckoResLoader;
        if (mGeckoResLoaders.containsKey(channel)) {
            mGeckoResLoader = mGeckoResLoaders.get(channel);
        } else {
            mGeckoResLoader = new GeckoResLoader(activity, GsdkGeckoConfig.getGeckoAdAccessKey(), new File(activity.getFilesDir(), "bundles"));
            mGeckoResLoaders.put(channel, mGeckoResLoader);
        }
        return mGeckoResLoader;
    }

    @Override
    public String getGeckoResChannelVersion(Activity activity, String channel) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGeckoResChannelVersion", new String[]{Activity.class.getName(), String.class.getName()}, "java.lang.String");

        // The empty string is returned when the channel is missing from the loader's versions or
        // when any step below throws.
        String version = "";

        GeckoResLoader geckoResLoader = this.getGeckoResLoader(activity, channel);
        try {
            String bundleFilePath = channel + File.separator + "bundle.json";
            // The boolean result is discarded. Only the call itself is kept, and it runs ahead of
            // getChannelVersions.
            geckoResLoader.exists(bundleFilePath);
            Map<String, Long> availableChannelVersions = geckoResLoader.getChannelVersions();
            if (availableChannelVersions.containsKey(channel)) {
                // The Long version becomes decimal text; for example, 1024L gives "1024".
                version = availableChannelVersions.get(channel).toString();
            } else {
                Log.d(LOG_TAG, "loader doesn't contain channel " + channel);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        } catch (Throwable t) {
            Log.d(LOG_TAG, t.toString());
        }


        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGeckoResChannelVersion", new String[]{Activity.class.getName(), String.class.getName()}, "java.lang.String");

        return version;
    }

    @Override
    public boolean geckoResFileExist(Activity activity, String channel, String filePath) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "geckoResFileExist", new String[]{Activity.class.getName(), String.class.getName(), String.class.getName()}, "boolean");

        // The flag stays false when exists throws, so a caller cannot tell a missing file from a
        // failed check.
        boolean isResFileExist = false;
        String key = channel + File.separator + filePath;

        // As in loadGeckoResChannel, a loader is built and cached here if the channel has none,
        // outside the try block.
        GeckoResLoader geckoResLoader = this.getGeckoResLoader(activity, channel);
        try {
            isResFileExist = geckoResLoader.exists(key);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        } catch (Throwable t) {
            Log.d(LOG_TAG, t.toString());
        }


        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "geckoResFileExist", new String[]{Activity.class.getName(), String.class.getName(), String.class.getName()}, "boolean");

        return isResFileExist;
    }


    @Override
    public void releaseGeckoResChannel(Activity activity, String channel, IGumihoGeckoResListener listener) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

        // Code -3 means no loader is cached for the channel. Unlike the load and lookup methods,
        // this method never creates a loader.
        if (mGeckoResLoaders == null || !mGeckoResLoaders.containsKey(channel)) {
            listener.onResult(-3, channel, "mGeckoResLoaders is null or channel no need to release");
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

            return;
        }

        try {
            GeckoResLoader loader = mGeckoResLoaders.get(channel);
            // release runs before remove. If release throws, the loader stays cached and the
            // listener receives -1 or -2 with the error text.
            loader.release();
            mGeckoResLoaders.remove(channel);
        } catch (Exception e) {
            listener.onResult(-1, channel, e.toString());
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

            return;
        } catch (Throwable t) {
            listener.onResult(-2, channel, t.toString());
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

            return;
        }

        // Code 0 is sent only after both release and removal have finished without throwing.
        listener.onResult(0, channel, "release success");

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResChannel", new String[]{Activity.class.getName(), String.class.getName(), IGumihoGeckoResListener.class.getName()}, "void");

    }

    @Override
    public void releaseGeckoResAllChannels() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResAllChannels", new String[]{}, "void");

        // Each entry has its own try block, so a failing release is logged and the loop continues
        // with the next entry. Entries whose release fails stay in the cache.
        for (Map.Entry<String, GeckoResLoader> loader : mGeckoResLoaders.entrySet()) {
            try {
                String key = loader.getKey();
                GeckoResLoader geckoResLoader = loader.getValue();
                geckoResLoader.release();
                mGeckoResLoaders.remove(key);
            } catch (Exception e) {
                Log.d(LOG_TAG, e.toString());
            } catch (Throwable t) {
                Log.d(LOG_TAG, t.toString());
            }
        }

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "releaseGeckoResAllChannels", new String[]{}, "void");

    }

    @Override
    public void request(String url, String method, Map<String, String> params, Map<String, String> header, int contentType, IRURequestListener listener) {

        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "request", new String[]{String.class.getName(), String.class.getName(), Map.class.getName(), Map.class.getName(), "int", IRURequestListener.class.getName()}, "void");

        // The body stays empty when params is null or when serialization throws.
        String jsonBody = "";
        if (params != null) {
            try {
                // For example, params {"a":"1"} give the JSON text {"a":"1"} as the body. The same
                // map is also passed on unchanged as params.
                jsonBody = new JSONObject(params).toString();
            } catch (Exception e) {
                // 序列化失败就传空
            }
        } else {
            // A null params map is replaced by an empty one, so the seven-argument overload never
            // receives null params from this path.
            params = new HashMap<>();
        }

        // The seven-argument overload makes its own enter and exit monitor calls, nested inside
        // this method's pair.
        this.request(url, method, params, header, jsonBody, contentType, listener);

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "request", new String[]{String.class.getName(), String.class.getName(), Map.class.getName(), Map.class.getName(), "int", IRURequestListener.class.getName()}, "void");

    }

    @Override
    public void request(String url, String method, Map<String, String> params, Map<String, String> header, String body, int contentType, IRURequestListener listener) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "request", new String[]{String.class.getName(), String.class.getName(), Map.class.getName(), Map.class.getName(), String.class.getName(), "int", IRURequestListener.class.getName()}, "void");

        // TextUtils.isEmpty treats null and "" alike, and both send onError without making a
        // request. This is the only path in the class that calls listener.onError; transport
        // errors are reported through onFail.
        if (TextUtils.isEmpty(url)) {
            listener.onError("request is empty");
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "request", new String[]{String.class.getName(), String.class.getName(), Map.class.getName(), Map.class.getName(), String.class.getName(), "int", IRURequestListener.class.getName()}, "void");

            return;
        }
        // The exit monitor call after this statement runs as soon as RequestHelper.request
        // returns, independent of when the callbacks fire.
        RequestHelper.request(url, method, params, header, body, contentType, new IGumihoRequestListener() {
            @Override
            public void onSuccess(Object response) {

                SsResponse ssResponse = (SsResponse) response;
                handleResponse(ssResponse);
            }

            // Builds a body string and a JSON object of headers, then calls listener.onSuccess. A
            // null response gives "" and "{}". Any exception inside, such as a body that is not a
            // String, is reported through listener.onFail with its message.
            public void handleResponse(SsResponse ssResponse) {
                try {
                    String resStr = "";
                    JSONObject headerJSON = new JSONObject();
                    if (ssResponse != null) {
                        if (ssResponse.body() != null) {
                            resStr = (String) ssResponse.body();
                        }
                        if (ssResponse.headers() != null) {
                            List<Header> headerList = (List) ssResponse.headers();
                            // JSONObject.put replaces an existing name, so when a header name
                            // repeats, only its last value is kept; for example, two Set-Cookie
                            // headers leave only the second.
                            for (int i = 0; i < headerList.size(); i++) {
                                Header h = headerList.get(i);
                                headerJSON.put(h.getName(), h.getValue());
                            }
                        }
                    }
                    listener.onSuccess(resStr, headerJSON.toString());
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }


            @Override
            public void onFail(String response) {
                listener.onFail(response);
            }

            @Override
            public void onError(Exception e) {
                // An exception from the request layer reaches the caller as onFail with the
                // exception's message, not through onError.
                listener.onFail(e.getMessage());
            }
        });

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "request", new String[]{String.class.getName(), String.class.getName(), Map.class.getName(), Map.class.getName(), String.class.getName(), "int", IRURequestListener.class.getName()}, "void");
    }

    @Override
    public String getGumihoHostUrl() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGumihoHostUrl", new String[]{}, "java.lang.String");

        // GumihoManager.newInstance is called on every call, and the host is not stored in this
        // class.
        String gumihoHostUrl = GumihoManager.newInstance().getGumihoHost();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGumihoHostUrl", new String[]{}, "java.lang.String");

        return gumihoHostUrl;
    }


    @Override
    public String getStoreRegionDevice(Context context) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getStoreRegionDevice", new String[]{Context.class.getName()}, "java.lang.String");

        String res;
        //兼容老code的存储
        if (SpUtil.getSharedPreferences("store-country-code", context) != null && "did".equals(SpUtil.getSharedPreferences("store-country-code-src", context))) {
            res = SpUtil.getSharedPreferences("store-country-code", context);
            SpUtil.setSharedPreferences("store_region_device", res, context);

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getStoreRegionDevice", new String[]{Context.class.getName()}, "java.lang.String");

            return res;
        }
        // Otherwise the newer key is read as is, and its value when absent is whatever SpUtil
        // returns.
        res = SpUtil.getSharedPreferences("store_region_device", context);

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getStoreRegionDevice", new String[]{Context.class.getName()}, "java.lang.String");

        return res;
    }

    @Override
    public String getStoreRegionUser() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getStoreRegionUser", new String[]{}, "java.lang.String");

        String storeRegionUser = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getStoreRegion();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getStoreRegionUser", new String[]{}, "java.lang.String");

        return storeRegionUser;
    }

    @Override
    public int openGumihoUrlScheme(Activity activity, String url) {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "openGumihoUrlScheme", new String[]{Activity.class.getName(), String.class.getName()}, "int");

        // A null url returns -1 without touching the activity.
        if (url == null) {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "openGumihoUrlScheme", new String[]{Activity.class.getName(), String.class.getName()}, "int");

            return -1;
        }

        if (url.startsWith("'") || url.startsWith("\"")) {
            url = url.substring(1);
        }
        if (url.endsWith("'") || url.endsWith("\"")) {
            url = url.substring(0, url.length() - 1);
        }
        // Any url beginning with "http" takes this branch, which adds query parameters and opens
        // the result with ACTION_VIEW and no extra flags. Every other url is opened as a custom
        // scheme.
        if (url.startsWith("http") || url.startsWith("https")) {
            Log.d(LOG_TAG, "openGumihoUrlScheme 跳转外部浏览器打开H5");
            try {
                // The url is parsed before any parameters are appended, so each prepareQueryParam
                // call receives the caller's url rather than the one being built.
                Uri uri_h5 = Uri.parse(url);


                StringBuilder sb = new StringBuilder(url);
                if (sb.toString().indexOf('?') < 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }

                // Holds the name/value pairs that UrlUtils.format encodes at the end. Each pair is
                // added just before the matching prepareQueryParam call, and the builder that call
                // returns replaces sb.
                List<Pair<String, String>> urlParams = new ArrayList<>();

                String appIdValue = getApplicationId();
                urlParams.add(new Pair<>("app_id", appIdValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "app_id");

                String gameIdValue = getGameId();
                urlParams.add(new Pair<>("game_id", gameIdValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "game_id");

                // The server and role ids here come from getServerId and getRoleId, which read
                // MarketRoleInfo fields. getCommonParams instead reads values under the same names
                // from IGameSdkConfigService.
                String serverIdValue = getServerId();
                urlParams.add(new Pair<>("server_id", serverIdValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "server_id");

                String roleIdValue = getRoleId();
                urlParams.add(new Pair<>("role_id", roleIdValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "role_id");

                String deviceIdValue = getDeviceId();
                urlParams.add(new Pair<>("device_id", deviceIdValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "device_id");

                // The unique id from the config service is sent under the name open_id.
                String uniqueId = getUniqueId();
                urlParams.add(new Pair<>("open_id", uniqueId));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "open_id");

                String channelOp = getChannelOp();
                urlParams.add(new Pair<>("channel_op", channelOp));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "channel_op");

                // Joins language and country with an underscore: "en" and "US" give "en_US", and
                // an empty country gives "en_".
                String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                urlParams.add(new Pair<>("language", language));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "language");

                urlParams.add(new Pair<>("os", "Android"));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "os");

                // The access token goes into the URL's query string along with the other values.
                String accessTokenValue = getAccessToken();
                urlParams.add(new Pair<String, String>("access_token", accessTokenValue));
                sb = RequestHelper.prepareQueryParam(uri_h5, sb, "access_token");

                // All collected pairs are appended at once, encoded with UTF-8, after the "?" or
                // "&" added above.
                sb.append(UrlUtils.format(urlParams, "UTF-8"));

                url = sb.toString();
                Intent intent_h5 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Exceptions from parsing or from starting the activity are caught below and
                // turned into -1.
                activity.startActivity(intent_h5);
            } catch (Exception e) {
                e.printStackTrace();
                moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "openGumihoUrlScheme", new String[]{Activity.class.getName(), String.class.getName()}, "int");

                return -1;
            }

        } else {
            Log.d(LOG_TAG, "openGumihoUrlScheme 处理自定义scheme-->$url");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Custom schemes are started as a new task with single-top, unlike the http
                // branch, which passes no flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "openGumihoUrlScheme", new String[]{Activity.class.getName(), String.class.getName()}, "int");

                return -1;
            }

        }

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "openGumihoUrlScheme", new String[]{Activity.class.getName(), String.class.getName()}, "int");

        // Returns 0 once an activity has been started in either branch.
        return 0;
    }

    @Override
    public String getAccessToken() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getAccessToken", new String[]{}, "java.lang.String");

        IGameSdkConfigService gameSdkConfigService = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        // The empty string is returned when the config service lookup gives null; otherwise the
        // service's token is returned as is.
        if (gameSdkConfigService != null) {
            String accessToken = gameSdkConfigService.getAccessToken();

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getAccessToken", new String[]{}, "java.lang.String");

            return accessToken;
        } else {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getAccessToken", new String[]{}, "java.lang.String");

            return "";
        }
    }

    @Override
    public String getUniqueId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getUniqueId", new String[]{}, "java.lang.String");

        IGameSdkConfigService gameSdkConfigService = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        // As in getAccessToken, the empty string is returned only when the config service is
        // missing.
        if (gameSdkConfigService != null) {
            String uniqueId = gameSdkConfigService.getUniqueId();

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getUniqueId", new String[]{}, "java.lang.String");

            return uniqueId;
        } else {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getUniqueId", new String[]{}, "java.lang.String");

            return "";
        }
    }

    @Override
    public HashMap<String, String> getCommonParams() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getCommonParams", new String[]{}, HashMap.class.getName());

        // A new map is built on every call, so callers can change it without affecting later
        // results.
        HashMap<String, String> commonParams = new HashMap<String, String>();

        IAppLogService applogService = ModuleManager.INSTANCE.getService(IAppLogService.class);
        if (applogService != null) {
            // The app log common params are added first, and the puts below replace any entries
            // with the same names. The false argument is passed through unchanged.
            applogService.putCommonParams(commonParams, false);
        }

        // The core internal service is used here without a null check, unlike getGameId, which
        // falls back to "".
        commonParams.put("game_id", ModuleManager.INSTANCE.getService(ICoreInternalService.class).getGameId());

        // The server and role ids come from the config service here, unlike getServerId and
        // getRoleId, which read MarketRoleInfo.
        commonParams.put("server_id",ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getServerId());
        commonParams.put("role_id",ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getRoleId());
        // Both store regions go through the IGumihoService registered in ModuleManager. The device
        // region is read with the module manager's app context rather than a caller's context.
        String storeRegion = ModuleManager.INSTANCE.getService(IGumihoService.class).getStoreRegionDevice(ModuleManager.INSTANCE.getAppContext());
        commonParams.put("store_region_user", ModuleManager.INSTANCE.getService(IGumihoService.class).getStoreRegionUser());
        commonParams.put("store_region_device", storeRegion);



        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getCommonParams", new String[]{}, HashMap.class.getName());

        return commonParams;
    }

    @Override
    public String getDeviceId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getDeviceId", new String[]{}, "java.lang.String");

        // The device id is taken from the core internal service on every call.
        String deviceId = ModuleManager.INSTANCE.getService(ICoreInternalService.class).getDeviceId();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getDeviceId", new String[]{}, "java.lang.String");

        return deviceId;
    }

    @Override
    public String getApplicationId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getApplicationId", new String[]{}, "java.lang.String");

        // Returns the appId field of the core SDK config, whereas getAppId returns a fixed value
        // chosen by flavor.
        String applicationId = ModuleManager.INSTANCE.getService(ICoreInternalService.class).getSdkConfig().appId;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getApplicationId", new String[]{}, "java.lang.String");

        return applicationId;

    }

    @Override
    public String getAppId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getAppId", new String[]{}, "java.lang.String");

        // Returns one of two fixed numbers, chosen only by whether isCnFlavor is true, as decimal
        // text: "1781" when it is true and "1782" otherwise.
        String applicationId = String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782);

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getAppId", new String[]{}, "java.lang.String");

        return applicationId;
    }

    @Override
    public String getSdkVersion() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getSdkVersion", new String[]{}, "java.lang.String");

        IGameSdkConfigService gameSdkConfigService = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class);
        if (gameSdkConfigService != null) {

            String sdkVersion;
            // The flavor decides which config version string is returned, and the empty string is
            // returned when the service is missing.
            if (FlavorUtilKt.isCnFlavor()) {
                sdkVersion = gameSdkConfigService.getSdkVersion();
            } else {
                sdkVersion = gameSdkConfigService.getGlobalSdkVersion();
            }

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getSdkVersion", new String[]{}, "java.lang.String");

            return sdkVersion;
        } else {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getSdkVersion", new String[]{}, "java.lang.String");

            return "";
        }
    }

    @Override
    public String getGumihoVersion() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGumihoVersion", new String[]{}, "java.lang.String");

        // The local variable holds the version reported by GumihoManager, not a host URL.
        String gumihoHostUrl = GumihoManager.newInstance().getGumihoVersion();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGumihoVersion", new String[]{}, "java.lang.String");

        return gumihoHostUrl;
    }

    @Override
    public String getServerId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getServerId", new String[]{}, "java.lang.String");

        // Reads MarketRoleInfo.GUEST_SERVER_ID on every call; no service is consulted.
        String serverId = MarketRoleInfo.GUEST_SERVER_ID;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getServerId", new String[]{}, "java.lang.String");

        return serverId;
    }

    @Override
    public String getRoleId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getRoleId", new String[]{}, "java.lang.String");

        // Reads MarketRoleInfo.GUEST_ROLE_ID on every call; this is the value that
        // openGumihoUrlScheme sends as role_id.
        String roleId = MarketRoleInfo.GUEST_ROLE_ID;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getRoleId", new String[]{}, "java.lang.String");

        return roleId;
    }

    @Override
    public String getRoleName() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getRoleName", new String[]{}, "java.lang.String");

        // Reads MarketRoleInfo.GUEST_ROLE_NAME on every call.
        String roleName = MarketRoleInfo.GUEST_ROLE_NAME;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getRoleName", new String[]{}, "java.lang.String");

        return roleName;
    }

    @Override
    public String getHostRoleId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getHostRoleId", new String[]{}, "java.lang.String");

        // Reads MarketRoleInfo.HOST_ROLE_ID, a different field from the one getRoleId reads.
        String roleId = MarketRoleInfo.HOST_ROLE_ID;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getHostRoleId", new String[]{}, "java.lang.String");

        return roleId;
    }

    @Override
    public String getHostGsdkOpenId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getHostGsdkOpenId", new String[]{}, "java.lang.String");

        // Reads MarketRoleInfo.HOST_GSDK_OPEN_ID, whereas openGumihoUrlScheme sends getUniqueId as
        // open_id.
        String openId = MarketRoleInfo.HOST_GSDK_OPEN_ID;

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getHostGsdkOpenId", new String[]{}, "java.lang.String");

        return openId;
    }

    @Override
    public int getServerRegion() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getServerRegion", new String[]{}, "int");

        // The region number is read from UserInfoHelper on every call.
        int serverRegion = UserInfoHelper.getServerRegion();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getServerRegion", new String[]{}, "int");

        return serverRegion;
    }

    @Override
    public String getGameId() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGameId", new String[]{}, "java.lang.String");

        ICoreInternalService service = ModuleManager.INSTANCE.getService(ICoreInternalService.class);
        // The empty string is returned when the core internal service lookup gives null.
        if (service != null) {
            String gameId = service.getGameId();

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGameId", new String[]{}, "java.lang.String");

            return gameId;
        } else {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getGameId", new String[]{}, "java.lang.String");

            return "";
        }
    }

    @Override
    public String getSecretUid() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getSecretUid", new String[]{}, "java.lang.String");

        // The value is read from UserInfoHelper on every call.
        String secretUid = UserInfoHelper.getSecretUid();

        moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getSecretUid", new String[]{}, "java.lang.String");

        return secretUid;
    }

    @Override
    public String getChannelOp() {
        moduleApiMonitor.onApiEnter("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getChannelOp", new String[]{}, "java.lang.String");

        IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        if (service != null)
        {
            // The result stays empty when the SDK config is null. getSdkConfig is called twice,
            // once for the check and once for the read.
            String channelOp = "";
            if (service.getSdkConfig() != null) {
                channelOp = service.getSdkConfig().getChannelOp();
            }

            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getChannelOp", new String[]{}, "java.lang.String");

            return channelOp;
        } else {
            moduleApiMonitor.onApiExit("rn:impl:DEFAULT", IGumihoService.class.getName(), GumihoService.class.getName(), "getChannelOp", new String[]{}, "java.lang.String");

            return "";
        }
    }
}
