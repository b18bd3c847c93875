/*
 * Tests ChannelAdapterPay's init and the answers it gives when unpaid. Each helper wraps one
 * callback type so that every answer lands in the shared answers list as the helper's name
 * followed by the code or result. One assertEquals can then check both the content and the order
 * of the answers. LocalServer.start supplies the URL that the adapter's pay config is expected to
 * take as its base.
 */
package com.bytedance.ttgame.channel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.PipoPayManager;
import com.bytedance.ttgame.channelapi.IChannelCallback;
import com.bytedance.ttgame.main.internal.Proxy__MainInternalService;
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterPayTest {
    /**
     * Minimal config: a pay object holding only iapKey, which init accepts.
     */
    private static final String PAY = "{\"pay\":{\"iapKey\":\"key-1\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();

    private <T> IChannelCallback<T> channelCallback(String name) {
        return (code, result) -> answers.add(name + " " + code);
    }

    private <T> IPayCallback<T> payCallback(String name) {
        return new IPayCallback<T>() {
            @Override public void onSuccess(T result) {
                answers.add(name + " paid");
            }

            @Override public void onFailed(int code, String message) {
                answers.add(name + " " + code);
            }
        };
    }

    private IMinorsCallback minorsCallback(String name) {
        return new IMinorsCallback() {
            @Override public void onSuccess(String content) {
                answers.add(name + " " + content);
            }

            @Override public void onFailed(int code, String message) {
                answers.add(name + " " + code);
            }
        };
    }

    @Test
    public void initNeedsIapKeyAndTakesConfiguredHosts() throws Exception {
        String server = LocalServer.start();
        ChannelAdapterPay adapter = new ChannelAdapterPay();
        // A null config throws JSONException and a pay object without iapKey throws
        // IllegalArgumentException; neither reaches the callback, so answers stays empty.
        assertThrows(JSONException.class, () -> adapter.init(app, null, channelCallback("init")));
        assertThrows(IllegalArgumentException.class,
                () -> adapter.init(app, "{\"pay\":{\"httpsBaseUrl\":\"x\"}}", channelCallback("init")));
        assertTrue(answers.isEmpty());
        adapter.init(app, PAY, channelCallback("init"));
        assertEquals(List.of("init 0"), answers);
        // The base URL is the server URL minus its last character, the trailing slash that server
        // + "sandbox" below relies on.
        assertEquals(server.substring(0, server.length() - 1), PipoPayManager.getInstance().getConfig().getBaseUrl());

        // A sandbox flag in the main config preferences makes the next init use server +
        // "sandbox"; this init passes a null callback.
        app.getSharedPreferences(Proxy__MainInternalService.CONFIG_FILE, 0).edit().putBoolean("sandbox", true).commit();
        new ChannelAdapterPay().init(app, PAY, null);
        assertEquals(server + "sandbox", PipoPayManager.getInstance().getConfig().getBaseUrl());
    }

    @Test
    public void everyCallGetsTheUnpaidAnswer() throws Exception {
        LocalServer.start();
        ChannelAdapterPay adapter = new ChannelAdapterPay();
        adapter.init(app, PAY, null);
        RocketPayInfo info = new RocketPayInfo();
        info.setProductId("gems_100");
        info.setAmount(99);
        // Every call below runs after an init that had a null callback; each one that takes a
        // callback answers it with PipoResult.UNPAID.
        adapter.pay(null, info, "purchase-1", payCallback("pay"));
        adapter.queryProductDetails(List.of("gems_100"), this.<Map<String, Object>>channelCallback("details"));
        adapter.queryProducts(app, new QueryGoodsParams("s1", "r1", true), payCallback("products"));
        adapter.registerExtraPayCallback(channelCallback("extra"));
        // compensate takes no callback, so it adds nothing to answers.
        adapter.compensate("open-1", "r1", "s1");
        adapter.setMinorLimit("KR", "{}", minorsCallback("minor"));
        adapter.getV2MinorLimit("KR", minorsCallback("minorV2"));
        int unpaid = PipoResult.UNPAID;
        // Six answers in call order, registerExtraPayCallback answering as soon as it registers.
        assertEquals(List.of("pay " + unpaid, "details " + unpaid, "products " + unpaid, "extra " + unpaid,
                "minor " + unpaid, "minorV2 " + unpaid), answers);
    }
}
