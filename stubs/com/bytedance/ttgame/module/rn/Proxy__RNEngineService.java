/*
 * Stand-in for the React Native engine's bridge (the engine is not in this project): keeps the
 * registered native modules by name and delivers a JS-side call (module, method, params) to the
 * module's onBridgeCalled with a callback; events modules send to JS go to the added listeners.
 */
package com.bytedance.ttgame.module.rn;

import com.bytedance.ttgame.module.rn.api.IRNEngineService;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.bridge.IResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class Proxy__RNEngineService implements IRNEngineService {
    private final Map<String, ICommonBridgeInterface> modules = new ConcurrentHashMap<>();
    private final List<BiConsumer<String, HashMap>> eventListeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerRNAPI(ICommonBridgeInterface module) {
        modules.put(module.getName(), module);
    }

    @Override
    public void sendEvent(String event, HashMap data) {
        for (BiConsumer<String, HashMap> listener : eventListeners) {
            listener.accept(event, data);
        }
    }

    /** The JS side's event emitter: receives (event name, data). */
    public void addEventListener(BiConsumer<String, HashMap> listener) {
        eventListeners.add(listener);
    }

    public boolean hasModule(String name) {
        return modules.containsKey(name);
    }

    /** A call from JS: NativeModules[module][method](params) answered through callback. */
    public void callFromJS(String module, String method, HashMap params, IResultCallback callback) {
        ICommonBridgeInterface target = modules.get(module);
        if (target == null) {
            HashMap<String, Object> error = new HashMap<>();
            error.put("code", -1);
            error.put("message", "no native module " + module);
            callback.onFailed(error);
            return;
        }
        target.onBridgeCalled(method, params, callback);
    }
}
