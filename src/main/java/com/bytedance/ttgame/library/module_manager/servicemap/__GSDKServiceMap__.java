/*
 * Builds a fixed lookup table that maps interface names to the names of classes registered for
 * them. Both the keys and the values are fully qualified class names held as strings, not Class
 * objects. The table is one public static HashMap, filled once by the static initializer when the
 * class is first initialized, so readers need no setup call before using it. Almost every key maps
 * to a one-element array, and one key maps to eight names. Nothing here loads or creates the
 * listed classes; the file only holds their names.
 */
package com.bytedance.ttgame.library.module_manager.servicemap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and has no instance members. The constructor below is the only one
 * declared, so no other class can create an instance.
 */
public class __GSDKServiceMap__ {
    /**
     * Being private, this constructor stops outside code from creating instances. The class's only
     * public member is the static field below.
     */
    private __GSDKServiceMap__() {}

    /**
     * Keys are fully qualified interface names, and each value is an array of fully qualified
     * class names in the order written. final only stops the field from being reassigned; the
     * HashMap itself still accepts put and remove. A get for a name that is not registered returns
     * null, not an empty array. For example, get("a.b.IMissing") yields null, so callers must
     * check for null before reading an element.
     */
    public static final Map<String, String[]> serviceMap = new HashMap<String, String[]>();

    static {

        // Each put stores one key. HashMap.put replaces any earlier value for an equal key, so if
        // a key were written twice, only the later array would remain. The trailing comma after
        // the last element is legal in a Java array initializer and adds no element, so this array
        // has length 1.
        serviceMap.put("com.bytedance.ttgame.main.event.IEventService", new String[] {
                "com.bytedance.ttgame.core.event.Proxy__EventService",
        });

        // Keys and values are plain string literals, so the compiler never checks that they name
        // existing classes. If an interface or class is renamed or moved, its string here must be
        // changed by hand, matching the package and the case exactly.
        serviceMap.put("com.bytedance.ttgame.main.internal.applog.IAppLogService", new String[] {
                "com.bytedance.ttgame.core.applog.Proxy__ApplogService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.cache.ICacheService", new String[] {
                "com.bytedance.ttgame.core.cache.Proxy__CacheService",
        });

        // The key here is an internal interface and the value is a class under a core package.
        // This file imports neither of them, so it compiles without either class being visible to
        // it.
        serviceMap.put("com.bytedance.ttgame.main.internal.ICoreInternalService", new String[] {
                "com.bytedance.ttgame.core.coreservice.Proxy__CoreInternalService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.IGameSdkConfigService", new String[] {
                "com.bytedance.ttgame.core.gamesdkconfig.Proxy__GameSdkConfigService",
        });

        // Here the key and the value share the same package. The table sets no rule about where a
        // value lives relative to its key.
        serviceMap.put("com.bytedance.ttgame.main.internal.IMainInternalService", new String[] {
                "com.bytedance.ttgame.main.internal.Proxy__MainInternalService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.INetService", new String[] {
                "com.bytedance.ttgame.core.net.Proxy__NetService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService", new String[] {
                "com.bytedance.ttgame.core.lifecycle.Proxy__LifecycleService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.log.IGLogService", new String[] {
                "com.bytedance.ttgame.core.log.Proxy__GLogService",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.net.IRetrofitService", new String[] {
                "com.bytedance.ttgame.core.net.Proxy__RetrofitService",
        });

        // This key has no I-prefixed simple name. Lookups still depend only on the exact full
        // string, so a caller must pass this text exactly as written.
        serviceMap.put("com.bytedance.ttgame.main.internal.net.TTHttpApi", new String[] {
                "com.bytedance.ttgame.core.net.Proxy__TTHttpApiImpl",
        });

        serviceMap.put("com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService", new String[] {
                "com.bytedance.ttgame.core.sdkmonitor.Proxy__SdkMonitorLogService",
        });

        // A lookup with this key returns a one-element array whose index 0 holds the
        // LogService-named class under module.log.impl. Reading index 1 of that array would throw
        // ArrayIndexOutOfBoundsException.
        serviceMap.put("com.bytedance.ttgame.main.module.log.api.ILogService", new String[] {
                "com.bytedance.ttgame.module.log.impl.Proxy__LogService",
        });

        serviceMap.put("com.bytedance.ttgame.module.abtest.api.IABTestService", new String[] {
                "com.bytedance.ttgame.module.abtest.impl.Proxy__ABTestService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.api.IAccountErrorHandleService", new String[] {
                "com.bytedance.ttgame.module.account.channel.toutiao.Proxy__AccountErrorHandleService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer", new String[] {
                "com.bytedance.ttgame.sdk.module.account.Proxy__AppLogTransferService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountErrorHandleService", new String[] {
                "com.bytedance.ttgame.sdk.module.account.utils.Proxy__TTAccountErrorHandleService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi", new String[] {
                "com.bytedance.ttgame.sdk.module.account.Proxy__TTAccountInternalService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.toutiao.account.api.ITTCloudGamePayService", new String[] {
                "cloudgame.Proxy__TTCloudGamePayService",
        });

        serviceMap.put("com.bytedance.ttgame.module.account.toutiao.account.api.ITTCloudGameService", new String[] {
                "com.bytedance.ttgame.channel.cloudgame.Proxy__TTCloudGameService",
        });

        serviceMap.put("com.bytedance.ttgame.module.agreement.api.IAgreementService", new String[] {
                "com.bytedance.ttgame.module.agreement.Proxy__AgreementService",
        });

        serviceMap.put("com.bytedance.ttgame.module.appsflyer.api.IAppsFlyerService", new String[] {
                "com.bytedance.ttgame.module.appsflyer.Proxy__AppsFlyerService",
        });

        serviceMap.put("com.bytedance.ttgame.module.cdkey.api.ICDKeyService", new String[] {
                "com.bytedance.ttgame.module.cdkey.Proxy__CDKeyService",
        });

        serviceMap.put("com.bytedance.ttgame.module.cloud.api.ICloudService", new String[] {
                "com.bytedance.ttgame.module.cloud.Proxy__CloudService",
        });

        // The entries are sorted by key text in the source, which keeps related keys together for
        // reading. That order has no effect at run time, because HashMap iteration follows neither
        // insertion order nor key order.
        serviceMap.put("com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService", new String[] {
                "com.bytedance.ttgame.module.compliance.impl.agegate.Proxy__AgeGateService",
        });

        serviceMap.put("com.bytedance.ttgame.module.compliance.api.cookie.ICookieService", new String[] {
                "com.bytedance.ttgame.module.compliance.impl.cookie.Proxy__CookieService",
        });

        serviceMap.put("com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService", new String[] {
                "com.bytedance.ttgame.module.compliance.impl.protocol.Proxy__ProtocolService",
        });

        serviceMap.put("com.bytedance.ttgame.module.compliance.api.realname.IRealNameService", new String[] {
                "com.bytedance.ttgame.module.compliance.impl.realname.Proxy__RealNameService",
        });

        serviceMap.put("com.bytedance.ttgame.module.crash.api.ICrashService", new String[] {
                "com.bytedance.ttgame.module.crash.Proxy__CrashService",
        });

        serviceMap.put("com.bytedance.ttgame.module.database.api.IDatabaseService", new String[] {
                "com.bytedance.ttgame.module.database.Proxy__DatabaseService",
        });

        serviceMap.put("com.bytedance.ttgame.module.database.api.IFusionUserInfoService", new String[] {
                "com.bytedance.ttgame.module.database.impl.Proxy__FusionUserInfoService",
        });

        serviceMap.put("com.bytedance.ttgame.module.database.api.IUserInfoService", new String[] {
                "com.bytedance.ttgame.module.database.impl.Proxy__UserInfoService",
        });

        serviceMap.put("com.bytedance.ttgame.module.download.api.IDownloadService", new String[] {
                "com.bytedance.ttgame.module.download.Proxy__DownloadService",
        });

        serviceMap.put("com.bytedance.ttgame.module.fileupload.api.IFileUploadService", new String[] {
                "com.bytedance.ttgame.module.fileupload.impl.Proxy__FileUploadService",
        });

        serviceMap.put("com.bytedance.ttgame.module.firebase.api.IFirebaseService", new String[] {
                "com.bytedance.ttgame.module.firebase.Proxy__FirebaseService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gameinfo.api.IGameInfoService", new String[] {
                "com.bytedance.ttgame.module.gameinfo.Proxy__GameInfoService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gameprotect.api.ISecureService", new String[] {
                "com.bytedance.ttgame.module.gameprotect.impl.Proxy__SecureService",
        });

        // These three keys differ only in a middle package segment (nativeplayer, preload,
        // unityplayer), and they are distinct keys. String equality compares the whole name, not
        // just the final simple name.
        serviceMap.put("com.bytedance.ttgame.module.gamevideoplayer.api.nativeplayer.INativePlayerService", new String[] {
                "com.bytedance.ttgame.module.gamevideoplayer.impl.nativeplayer.Proxy__NativePlayerService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gamevideoplayer.api.preload.IPlayerPreloadService", new String[] {
                "com.bytedance.ttgame.module.gamevideoplayer.impl.preload.Proxy__PlayerPreloadService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gamevideoplayer.api.unityplayer.IUnityPlayerService", new String[] {
                "com.bytedance.ttgame.module.gamevideoplayer.impl.unityplayer.Proxy__UnityPlayerService",
        });

        serviceMap.put("com.bytedance.ttgame.module.geas.api.IGeasService", new String[] {
                "com.bytedance.ttgame.module.geas.Proxy__GeasService",
        });

        // A value's simple name need not mirror its key's simple name. Lookup uses only the key,
        // and the value text is returned unchanged.
        serviceMap.put("com.bytedance.ttgame.module.gna.api.IGameNetDiagnosisService", new String[] {
                "com.bytedance.ttgame.module.gna.Proxy__GameNetNetDiagnosisService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gna.api.IGnaClient", new String[] {
                "com.bytedance.ttgame.module.gna.Proxy__GnaClient",
        });

        serviceMap.put("com.bytedance.ttgame.module.gna.api.INetExperienceService", new String[] {
                "com.bytedance.ttgame.module.gna.Proxy__NetExperienceService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gna.api.INetMnaService", new String[] {
                "com.bytedance.ttgame.module.gna.Proxy__NetMnaService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gna.api.INetMpaService", new String[] {
                "com.bytedance.ttgame.module.gna.Proxy__NetMpaService",
        });

        serviceMap.put("com.bytedance.ttgame.module.godzilla.api.IGodzillaService", new String[] {
                "com.bytedance.ttgame.module.godzilla.impl.Proxy__GodzillaService",
        });

        serviceMap.put("com.bytedance.ttgame.module.gpm.api.IGPMService", new String[] {
                "com.bytedance.ttgame.module.gpm.Proxy__GPMService",
        });

        serviceMap.put("com.bytedance.ttgame.module.loccom.api.ILocationCommonService", new String[] {
                "com.bytedance.ttgame.module.loccom.impl.Proxy__LocationCommonService",
        });

        serviceMap.put("com.bytedance.ttgame.module.monitor.api.IMonitorService", new String[] {
                "com.bytedance.ttgame.module.monitor.impl.Proxy__MonitorService",
        });

        serviceMap.put("com.bytedance.ttgame.module.netdiagnose.api.INetDiagnoseService", new String[] {
                "com.bytedance.ttgame.module.netdiagnose.Proxy__NetDiagnoseService",
        });

        serviceMap.put("com.bytedance.ttgame.module.notice.api.INoticeService", new String[] {
                "com.bytedance.ttgame.module.notice.Proxy__NoticeService",
        });

        serviceMap.put("com.bytedance.ttgame.module.pay.api.IPayService", new String[] {
                "com.bytedance.ttgame.module.pay.Proxy__PayService",
        });

        serviceMap.put("com.bytedance.ttgame.module.push.api.IPushService", new String[] {
                "com.bytedance.ttgame.module.push.Proxy__PushService",
        });

        serviceMap.put("com.bytedance.ttgame.module.qrcode.api.IQRCodeService", new String[] {
                "com.bytedance.ttgame.module.qrcode.Proxy__QRCodeService",
        });

        serviceMap.put("com.bytedance.ttgame.module.rating.api.IRatingService", new String[] {
                "com.bytedance.ttgame.module.rating.Proxy__RatingService",
        });

        // Several keys here share one package, and their values share another. Each key still has
        // its own put and its own array, so removing or editing one entry leaves the others as
        // they are.
        serviceMap.put("com.bytedance.ttgame.module.rn.api.IGumihoService", new String[] {
                "com.bytedance.ttgame.module.rn.Proxy__GumihoService",
        });

        serviceMap.put("com.bytedance.ttgame.module.rn.api.IRNEngineService", new String[] {
                "com.bytedance.ttgame.module.rn.Proxy__RNEngineService",
        });

        serviceMap.put("com.bytedance.ttgame.module.rn.api.IRNService", new String[] {
                "com.bytedance.ttgame.module.rn.Proxy__RNService",
        });

        serviceMap.put("com.bytedance.ttgame.module.rn.api.IRUService", new String[] {
                "com.bytedance.ttgame.module.rn.Proxy__RUService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.process.cloud.Proxy__CloudRecordService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IRecordProcessService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.process.Proxy__RecordProcessService",
        });

        // The value carries a V2 suffix that the key lacks. To change which class name this key
        // resolves to, only this value string needs editing; the key that callers look up stays
        // the same.
        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IRecordService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.showmaker.Proxy__RecordServiceV2",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IReplayDownloadService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.Proxy__ReplayDownloadService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IReplayShareService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.Proxy__ReplayShareService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IScreenRecordService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.Proxy__ScreenRecordService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.ISimpleProcessService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.process.simple.Proxy__SimpleProcessService",
        });

        serviceMap.put("com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService", new String[] {
                "com.bytedance.ttgame.module.screenrecord.process.local.Proxy__VEVideoEditorService",
        });

        serviceMap.put("com.bytedance.ttgame.module.share.api.IShareService", new String[] {
                "com.bytedance.ttgame.module.share.Proxy__ShareService",
        });

        serviceMap.put("com.bytedance.ttgame.module.share.api.ISystemShareService", new String[] {
                "com.bytedance.ttgame.module.share.Proxy__SystemShareService",
        });

        // These three keys sit directly in module.share, not in an api subpackage. Because keys
        // are exact strings, a lookup using an api-packaged variant of the same simple name would
        // get null.
        serviceMap.put("com.bytedance.ttgame.module.share.IFacebookShareService", new String[] {
                "com.bytedance.ttgame.module.share.Proxy__FacebookShareService",
        });

        serviceMap.put("com.bytedance.ttgame.module.share.ITiktokShareService", new String[] {
                "com.bytedance.ttgame.module.share.Proxy__TiktokShareService",
        });

        serviceMap.put("com.bytedance.ttgame.module.share.ITwitterShareService", new String[] {
                "com.bytedance.ttgame.module.share.Proxy__TwitterShareService",
        });

        serviceMap.put("com.bytedance.ttgame.module.upgrade.api.IUpgradeService", new String[] {
                "com.bytedance.ttgame.module.upgrade.Proxy__UpgradeService",
        });

        serviceMap.put("com.bytedance.ttgame.module.webview.api.IWebViewService", new String[] {
                "com.bytedance.ttgame.module.webview.Proxy__WebViewService",
        });

        // Keys are not limited to one package tree. This key and the next two come from a
        // different root than most entries, and the map treats every key the same way.
        serviceMap.put("com.bytedance.ttgame.rocketapi.account.IAccountService", new String[] {
                "com.bytedance.ttgame.module.account.Proxy__AccountService",
        });

        serviceMap.put("com.bytedance.ttgame.rocketapi.IRocketApi", new String[] {
                "com.bytedance.ttgame.channel.Proxy__Channel",
        });

        serviceMap.put("com.bytedance.ttgame.rocketapi.IRocketMiniApi", new String[] {
                "com.bytedance.ttgame.channel.Proxy__RocketMiniChannel",
        });

        // This is the last single-value entry. Every put above it stores an array of length 1, so
        // code that reads those keys always gets exactly one name.
        serviceMap.put("com.bytedance.ttgame.sdk.module.account.api.ITTAccountService", new String[] {
                "com.bytedance.ttgame.sdk.module.account.Proxy__TTAccountService",
        });

        // This is the only key with more than one value. A get here returns an array of length 8,
        // with index 0 holding the first name listed and index 7 the last, in the order written.
        // To register another class for this key, append it to this array rather than adding a
        // second put, because a second put with the same key would replace all eight names. Code
        // that reads this entry should use the array's length, not a fixed count.
        serviceMap.put("com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", new String[] {
                "com.bytedance.ttgame.sdk.module.account.platform.facebook.Proxy__FacebookAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.google.Proxy__GoogleAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.google_play.Proxy__GooglePlayAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.kakao.Proxy__KakaoAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.line.Proxy__LineAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.tiktok.Proxy__TiktokAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.twitter.Proxy__TwitterAuthorizeService",
                "com.bytedance.ttgame.sdk.module.account.platform.vk.Proxy__VkAuthorizeService",
        });

    }

}
