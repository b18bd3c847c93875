/*
 * Wraps a GumihoService instance so that each call made through the IGumihoService interface is
 * bracketed by two reports to that instance's moduleApiMonitor. Each interface method first calls
 * onProxyApiEnter with a fixed module key, the interface name, the implementation class name, the
 * method name, an array of parameter type names and the return type name. It then forwards its
 * arguments unchanged to the wrapped service, calls onProxyApiExit with identical descriptors, and
 * returns the delegate's result as is. The only state is the single wrapped service, created with
 * this object and shared by all calls. Neither hook is given argument values or results, only
 * these type descriptors.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener;
import com.bytedance.ttgame.module.rn.api.IGumihoService;
import com.bytedance.ttgame.module.rn.api.IRURequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every interface method below follows the same order: enter report, delegate call, exit report.
 * There is no try/finally, so an exception thrown by onProxyApiEnter or by the delegate propagates
 * straight to the caller. In that case onProxyApiExit is not called for that invocation, which
 * leaves an enter report without its matching exit.
 */
public class Proxy__GumihoService implements IGumihoService{
    /**
     * The one delegate, built eagerly when the proxy is constructed and not reassigned anywhere in
     * this class. The monitor hooks are also read from it, through its moduleApiMonitor field on
     * each call, so the reports and the real work both come from the same object.
     */
    private GumihoService proxy = new GumihoService();

    /**
     * Does no work of its own; the wrapped GumihoService has already been created by the field
     * initializer before this body runs.
     */
    public Proxy__GumihoService() {
    }

    /**
     * Hands out the wrapped GumihoService itself, typed as the interface. Calls made on the
     * returned object go straight to the implementation and skip the enter and exit reports that
     * the methods below add, so code that needs those reports must call through this proxy
     * instead.
     */
    public IGumihoService getProxy(){
        return proxy;
    }
    
        /**
         * The three parameter type names in the descriptor arrays must match this signature in
         * order. If the signature changes, the enter and exit arrays are separate literals and
         * have to be edited together.
         */
        public boolean geckoResFileExist(Activity activity, String channel, String fileName){
                // The enter report runs before the delegate, so it is made even if the delegate
                // later fails. A fresh String[] is allocated here and another one for the exit
                // report, so each invocation creates two descriptor arrays.
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "geckoResFileExist", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String"}, "boolean");
                // The boolean is held in a local rather than returned directly, so that the exit
                // report can run after the delegate completes but before control goes back to the
                // caller.
                boolean result = proxy.geckoResFileExist(activity, channel, fileName);
                // Uses the same descriptors as the enter report. The monitor gets only the return
                // type name "boolean", never the actual result.
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "geckoResFileExist", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String"}, "boolean");
                return result;
        }
    
        /**
         * No-argument methods pass an empty String[] as the parameter descriptor, not null.
         */
        public String getAccessToken(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getAccessToken", new String[]{}, "java.lang.String");
                String result = proxy.getAccessToken();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getAccessToken", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * The String from the delegate is returned unchanged, including null if the delegate
         * returns null; this proxy adds no default or check.
         */
        public String getAppId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getAppId", new String[]{}, "java.lang.String");
                String result = proxy.getAppId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getAppId", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * The method name literal must be spelled the same in both reports. It is the only
         * descriptor that separates this call from the other no-argument getters that return
         * String.
         */
        public String getApplicationId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getApplicationId", new String[]{}, "java.lang.String");
                String result = proxy.getApplicationId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getApplicationId", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getChannelOp(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getChannelOp", new String[]{}, "java.lang.String");
                String result = proxy.getChannelOp();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getChannelOp", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * The return type is the raw HashMap, recorded as "java.util.HashMap" in both descriptors.
         * The caller receives the very map object the delegate returned, since this proxy neither
         * copies nor wraps it.
         */
        public HashMap getCommonParams(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getCommonParams", new String[]{}, "java.util.HashMap");
                HashMap result = proxy.getCommonParams();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getCommonParams", new String[]{}, "java.util.HashMap");
                return result;
        }
    
        public String getDeviceId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getDeviceId", new String[]{}, "java.lang.String");
                String result = proxy.getDeviceId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getDeviceId", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getGameId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGameId", new String[]{}, "java.lang.String");
                String result = proxy.getGameId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGameId", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * The two-entry descriptor lists Activity then String, matching the order in which the
         * arguments are passed to the delegate.
         */
        public String getGeckoResChannelVersion(Activity activity, String channel){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGeckoResChannelVersion", new String[]{"android.app.Activity", "java.lang.String"}, "java.lang.String");
                String result = proxy.getGeckoResChannelVersion(activity, channel);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGeckoResChannelVersion", new String[]{"android.app.Activity", "java.lang.String"}, "java.lang.String");
                return result;
        }
    
        public String getGeckoResPath(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGeckoResPath", new String[]{}, "java.lang.String");
                String result = proxy.getGeckoResPath();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGeckoResPath", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getGumihoHostUrl(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGumihoHostUrl", new String[]{}, "java.lang.String");
                String result = proxy.getGumihoHostUrl();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGumihoHostUrl", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getGumihoVersion(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGumihoVersion", new String[]{}, "java.lang.String");
                String result = proxy.getGumihoVersion();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getGumihoVersion", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getHostGsdkOpenId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getHostGsdkOpenId", new String[]{}, "java.lang.String");
                String result = proxy.getHostGsdkOpenId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getHostGsdkOpenId", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getHostRoleId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getHostRoleId", new String[]{}, "java.lang.String");
                String result = proxy.getHostRoleId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getHostRoleId", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getRoleId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getRoleId", new String[]{}, "java.lang.String");
                String result = proxy.getRoleId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getRoleId", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getRoleName(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getRoleName", new String[]{}, "java.lang.String");
                String result = proxy.getRoleName();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getRoleName", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getSdkVersion(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getSdkVersion", new String[]{}, "java.lang.String");
                String result = proxy.getSdkVersion();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getSdkVersion", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * As with the other getters, the returned String never reaches either report; only its
         * type name "java.lang.String" is passed to the monitor.
         */
        public String getSecretUid(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getSecretUid", new String[]{}, "java.lang.String");
                String result = proxy.getSecretUid();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getSecretUid", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getServerId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getServerId", new String[]{}, "java.lang.String");
                String result = proxy.getServerId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getServerId", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * Primitive int result. The descriptor records "int", and the value passes through with no
         * range check or mapping here.
         */
        public int getServerRegion(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getServerRegion", new String[]{}, "int");
                int result = proxy.getServerRegion();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getServerRegion", new String[]{}, "int");
                return result;
        }
    
        /**
         * The only method here that takes a Context rather than an Activity. Its descriptor names
         * "android.content.Context" to match, and the context is passed to the delegate unchanged.
         */
        public String getStoreRegionDevice(Context context){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getStoreRegionDevice", new String[]{"android.content.Context"}, "java.lang.String");
                String result = proxy.getStoreRegionDevice(context);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getStoreRegionDevice", new String[]{"android.content.Context"}, "java.lang.String");
                return result;
        }
    
        public String getStoreRegionUser(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getStoreRegionUser", new String[]{}, "java.lang.String");
                String result = proxy.getStoreRegionUser();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getStoreRegionUser", new String[]{}, "java.lang.String");
                return result;
        }
    
        public String getUniqueId(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getUniqueId", new String[]{}, "java.lang.String");
                String result = proxy.getUniqueId();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "getUniqueId", new String[]{}, "java.lang.String");
                return result;
        }
    
        /**
         * A void method, so there is no result to hold and the exit report comes directly after
         * the delegate call returns. If the delegate completes its work later through the
         * listener, the exit report can precede that callback. This proxy does not wrap or observe
         * the listener.
         */
        public void loadGeckoResChannel(Activity activity, String channel, String filePath, IGumihoGeckoResListener listener){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "loadGeckoResChannel", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener"}, "void");
                proxy.loadGeckoResChannel(activity, channel, filePath, listener);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "loadGeckoResChannel", new String[]{"android.app.Activity", "java.lang.String", "java.lang.String", "com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener"}, "void");
        }
    
        /**
         * The three JSONObject arguments are forwarded by reference; this proxy neither reads nor
         * copies them, and both reports carry only their type names.
         */
        public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "monitorEvent", new String[]{"java.lang.String", "org.json.JSONObject", "org.json.JSONObject", "org.json.JSONObject"}, "void");
                proxy.monitorEvent(serviceName, category, metric, extra);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "monitorEvent", new String[]{"java.lang.String", "org.json.JSONObject", "org.json.JSONObject", "org.json.JSONObject"}, "void");
        }
    
        /**
         * The int from the delegate is returned as is; this proxy gives no meaning to particular
         * values.
         */
        public int openGumihoUrlScheme(Activity activity, String url){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "openGumihoUrlScheme", new String[]{"android.app.Activity", "java.lang.String"}, "int");
                int result = proxy.openGumihoUrlScheme(activity, url);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "openGumihoUrlScheme", new String[]{"android.app.Activity", "java.lang.String"}, "int");
                return result;
        }
    
        /**
         * Takes no arguments, so both reports use an empty parameter array and the return type
         * name "void".
         */
        public void releaseGeckoResAllChannels(){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "releaseGeckoResAllChannels", new String[]{}, "void");
                proxy.releaseGeckoResAllChannels();
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "releaseGeckoResAllChannels", new String[]{}, "void");
        }
    
        /**
         * Follows the same pattern as loadGeckoResChannel. The listener is handed to the delegate
         * untouched, and the exit report marks only the return of the delegate call, not any later
         * callback.
         */
        public void releaseGeckoResChannel(Activity activity, String channel, IGumihoGeckoResListener listener){
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "releaseGeckoResChannel", new String[]{"android.app.Activity", "java.lang.String", "com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener"}, "void");
                proxy.releaseGeckoResChannel(activity, channel, listener);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "releaseGeckoResChannel", new String[]{"android.app.Activity", "java.lang.String", "com.bytedance.ttgame.module.rn.api.IGumihoGeckoResListener"}, "void");
        }
    
        /**
         * Headers and params are raw Map types and are passed by reference, so the delegate sees
         * the caller's own map objects. The contentType int is forwarded without any range check
         * here.
         */
        public void request(String url, String method, Map params, Map headers, int contentType, IRURequestListener listener){
                // This parameter array has six names, and it is the only descriptor that tells
                // this overload apart from the seven-parameter request below, since both report
                // the method name "request".
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "request", new String[]{"java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map", "int", "com.bytedance.ttgame.module.rn.api.IRURequestListener"}, "void");
                proxy.request(url, method, params, headers, contentType, listener);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "request", new String[]{"java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map", "int", "com.bytedance.ttgame.module.rn.api.IRURequestListener"}, "void");
        }
    
        /**
         * Adds a String body between headers and contentType. The descriptor arrays insert
         * "java.lang.String" at that same position, so the reported parameter lists of the two
         * overloads differ by exactly that entry.
         */
        public void request(String url, String method, Map params, Map headers, String body, int contentType, IRURequestListener listener){
                // If this overload's signature changes, keep this array and the one in the exit
                // call in step; otherwise the enter and exit reports for a single call will
                // describe different signatures.
                proxy.moduleApiMonitor.onProxyApiEnter("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "request", new String[]{"java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map", "java.lang.String", "int", "com.bytedance.ttgame.module.rn.api.IRURequestListener"}, "void");
                proxy.request(url, method, params, headers, body, contentType, listener);
                proxy.moduleApiMonitor.onProxyApiExit("rn:impl:DEFAULT", "com.bytedance.ttgame.module.rn.api.IGumihoService", "com.bytedance.ttgame.module.rn.GumihoService", "request", new String[]{"java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map", "java.lang.String", "int", "com.bytedance.ttgame.module.rn.api.IRURequestListener"}, "void");
        }
    }
