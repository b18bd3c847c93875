// Stand-in for the SDK main module's service (the class the service map names for
// IMainInternalService): shared executors, the SDK config and the channel config. The channel's
// "pay" hosts come from the setting "dragonlite.server.url" (the local server stand-in; its
// "sandbox/" path for the sandbox); without the setting the config has no "pay" section.
package com.bytedance.ttgame.main.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Proxy__MainInternalService implements IMainInternalService {
    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<>();
    private final SdkConfig sdkConfig = new SdkConfig();

    @Override
    public ExecutorService getExecutor(int type) {
        return executors.computeIfAbsent(type, t -> Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "gsdk-executor-" + t);
            thread.setDaemon(true);
            return thread;
        }));
    }

    @Override
    public Map<String, Object> getChannelConfig() {
        Map<String, Object> config = new HashMap<>();
        String server = System.getProperty("dragonlite.server.url");
        if (server != null) {
            Map<String, Object> pay = new HashMap<>();
            pay.put("httpsBaseUrl", server);
            pay.put("httpsSandBoxUrl", server + "sandbox/");
            config.put("pay", pay);
        }
        return config;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }
}
