/*
 * Routes calls from the game to registered modules by reflection. registerModule fills a
 * concurrent map keyed by name. call then looks up the module, parses the parameter text once, and
 * finds the first public method whose GBridgeMethod callName matches. It builds that method's
 * arguments from the JSON through arguments and invokes it, with a fresh GBridgeContext wrapping
 * the caller's callback on each call.
 */
package com.bytedance.ttgame.framework.gbridge;

import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dispatcher the game calls: a registered module's name, a @GBridgeMethod call name and the
 * parameters as JSON text. A sync method's result comes back as text (null stays null); an async
 * method returns null and hands its result to the callback through its GBridgeContext.
 */
public final class GBridgeManager {
    /**
     * Registering an existing name replaces the earlier module. ConcurrentHashMap rejects null
     * keys and values, so a null name or module throws, and so does a call with a null module
     * name.
     */
    private static final Map<String, BaseModule> modules = new ConcurrentHashMap<>();

    private GBridgeManager() {
    }

    public static void registerModule(String name, BaseModule module) {
        modules.put(name, module);
    }

    public static String call(String moduleName, String callName, String params, GBridgeContext.Callback callback)
            throws JSONException {
        BaseModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no bridge module " + moduleName);
        }
        // Null or empty text is treated as an empty object; malformed text throws JSONException to
        // the caller.
        JSONObject json = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
        // getMethods returns only public methods, inherited ones included; the loop invokes the
        // first match it meets and returns.
        for (Method method : module.getClass().getMethods()) {
            GBridgeMethod bridge = method.getAnnotation(GBridgeMethod.class);
            if (bridge == null || !bridge.callName().equals(callName)) {
                continue;
            }
            Object[] args = arguments(method, json, new GBridgeContext(callback));
            Object result;
            try {
                // A RuntimeException thrown by the module is rethrown as is; any other cause,
                // checked exceptions and Errors alike, is wrapped in IllegalStateException.
                result = method.invoke(module, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            }
            // Example: a sync method returning Integer 3 gives "3"; an async method gives null
            // whatever it returns.
            return bridge.sync() && result != null ? String.valueOf(result) : null;
        }
        throw new IllegalArgumentException("no bridge method " + callName + " in " + moduleName);
    }

    /**
     * Any parameter of type GBridgeContext gets the call's context. Others read the key named by
     * their GBridgeParam. A missing key gives a numeric or boolean parameter its opt default (0,
     * false, NaN), even when the type is boxed. An object parameter gets null when it is missing,
     * unannotated or JSON null, and otherwise the raw JSON value.
     */
    private static Object[] arguments(Method method, JSONObject json, GBridgeContext context) {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == GBridgeContext.class) {
                args[i] = context;
                continue;
            }
            String name = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof GBridgeParam) {
                    name = ((GBridgeParam) annotation).value();
                }
            }
            Class<?> type = types[i];
            if (type == int.class || type == Integer.class) {
                args[i] = json.optInt(name);
            } else if (type == long.class || type == Long.class) {
                args[i] = json.optLong(name);
            } else if (type == boolean.class || type == Boolean.class) {
                args[i] = json.optBoolean(name);
            } else if (type == double.class || type == Double.class) {
                args[i] = json.optDouble(name);
            } else if (type == float.class || type == Float.class) {
                args[i] = (float) json.optDouble(name);
            } else {
                args[i] = name == null || json.isNull(name) ? null : json.opt(name);
            }
        }
        return args;
    }
}
