/*
 * Checks the channel's canShare decision, which depends on whether the package com.kakao.talk is
 * installed in Robolectric's package manager, and checks the unsupported-content path. Every
 * status the content's listener reports is collected in statuses. This lets each test assert
 * exactly which statuses fired, or that none did.
 */
package com.bytedance.ug.sdk.share.channel.kakao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.share_channel_kakao.R;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KakaoShareChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();

    /**
     * Each test builds its content here, so the listener always reports into this test instance's
     * list.
     */
    private ShareContent content() {
        ShareContent content = new ShareContent();
        content.setStatusListener((status, c) -> statuses.add(status));
        return content;
    }

    @Test
    public void kakaoAbsentRefusesWithStatusAndToast() {
        KakaoShareChannel channel = new KakaoShareChannel(app);
        assertFalse(channel.canShare(content()));
        assertEquals(List.of(10011), statuses);
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        ImageView icon = (ImageView) toast.getChildAt(0);
        assertEquals(R.drawable.share_sdk_close_popup_textpage, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.share_sdk_toast_kakao_not_install), ((TextView) toast.getChildAt(1)).getText().toString());
    }

    @Test
    public void kakaoPresentShares() {
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        shadowOf(app.getPackageManager()).installPackage(kakao);
        assertTrue(new KakaoShareChannel(app).canShare(content()));
        assertTrue(statuses.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unsupportedContentIsError10030() {
        KakaoShareChannel channel = new KakaoShareChannel(app);
        assertFalse(channel.onShareUnsupported(content()));
        assertEquals(10030, channel.getErrorCode());
        assertTrue(statuses.isEmpty());
    }
}
