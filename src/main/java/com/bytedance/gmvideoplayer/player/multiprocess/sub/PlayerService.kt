/*
 * PlayerService is an Android bound service that hands clients a binder for creating remote
 * player, demand-player and preload wrappers. In onBind it takes the host's ICommonService binder
 * from the intent and switches the debug flag from it. It also installs a RemoteServiceInfo as
 * GlobalConfig's common params provider and initialises the monitor reporter. Only then does it
 * return the IPlayerService stub. Every parameter later read through RemoteServiceInfo is fetched
 * from the host across binder at the time it is asked for, not cached here.
 */
package com.bytedance.gmvideoplayer.player.multiprocess.sub

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.bytedance.gmvideoplayer.core.common.GlobalConfig
import com.bytedance.gmvideoplayer.core.common.MonitorConfig
import com.bytedance.gmvideoplayer.core.common.monitor.SdkMonitorReporter
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonPlayerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonService
import com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.IPlayerService
import com.bytedance.gmvideoplayer.player.multiprocess.IPreloadServiceWrapper
import com.bytedance.gmvideoplayer.player.multiprocess.utils.callOrDefault

class PlayerService : Service() {

    /**
     * The bundle and binder keys must match those the binding side puts into the intent. All
     * global setup happens before the stub is returned, so a client holding IPlayerService can
     * rely on GlobalConfig already having the remote provider.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val bundle = intent?.getBundleExtra(KEY_BINDERS)
        val binder = bundle?.getBinder(KEY_COMMON_SERVICE)

        val commonService = ICommonService.Stub.asInterface(binder)
        // The debug flag is read once per bind, while RemoteServiceInfo below keeps the service
        // and queries it again on each getter call.
        GlobalConfig.instance.setDebug(commonService.isDebug)
        GlobalConfig.instance.setCommonParamsProvider(RemoteServiceInfo(commonService))

        SdkMonitorReporter.instance.init(this)

        return service
    }

    /**
     * The same stub instance is returned from every onBind. Each create call builds a new wrapper
     * with this service as context and the given class name, and returns null when the class name
     * is null.
     */
    private val service = object : IPlayerService.Stub() {
        override fun createCommonPlayerWrapper(className: String?): ICommonPlayerWrapper? {
            return if (className == null) {
                null
            } else {
                RemoteCommonPlayerWrapper(this@PlayerService, className)
            }
        }

        override fun createDemandPlayerWrapper(className: String?): IDemandPlayerWrapper? {
            return if (className == null) {
                null
            } else {
                RemoteDemandPlayerWrapper(this@PlayerService, className)
            }
        }

        override fun createPreloadServiceWrapper(className: String?): IPreloadServiceWrapper? {
            return if (className == null) {
                null
            } else {
                RemotePreloadServiceWrapper(this@PlayerService, className)
            }
        }
    }

    /**
     * The binding side uses these keys to build the intent extras that onBind reads.
     */
    companion object {
        const val KEY_BINDERS = "binders"
        const val KEY_COMMON_SERVICE = "common_service"
    }

    // Supplies the common parameters by querying the host process's service over binder.
    class RemoteServiceInfo(private val commonService: ICommonService) : MonitorConfig {
        /**
         * Each getter passes callOrDefault a fallback value and a function reference that reads
         * one property from the remote service. The fallback is null for strings and URL lists, 0
         * for the version code and true for isDomestic.
         */
        override fun getDeviceId() = commonService.callOrDefault(null, DeviceIdGetter::getDeviceId)

        override fun getHostAid() = commonService.callOrDefault(null, HostAidGetter::getHostAid)

        override fun getChannel() = commonService.callOrDefault(null, ChannelGetter::getChannel)

        override fun getAppVersion() =
            commonService.callOrDefault(null, HostVersionNameGetter::getHostVersionName)

        override fun getUpdateVersionCode() =
            commonService.callOrDefault(0, HostVersionCodeGetter::getHostVersionCode)

        override fun isDomestic() = commonService.callOrDefault(true, CnRegionGetter::isCNRegion)

        override fun getConfigUrls() =
            commonService.callOrDefault(null, MonitorConfigUrlsGetter::getMonitorConfigUrls)

        override fun getReportUrls() =
            commonService.callOrDefault(null, MonitorReportUrlsGetter::getMonitorReportUrls)

        /**
         * Each private object wraps a single property read in a named function, so the getters
         * above can pass it as a method reference.
         */
        private object DeviceIdGetter {

            fun getDeviceId(it: ICommonService): String? {
                return it.deviceId
            }
        }

        private object HostAidGetter {

            fun getHostAid(it: ICommonService): String? {
                return it.hostAid
            }
        }

        private object ChannelGetter {

            fun getChannel(it: ICommonService): String? {
                return it.channel
            }
        }

        private object HostVersionCodeGetter {

            fun getHostVersionCode(it: ICommonService): Int {
                return it.hostVerionCode
            }
        }

        private object HostVersionNameGetter {

            fun getHostVersionName(it: ICommonService): String? {
                return it.hostVersionName
            }
        }

        private object CnRegionGetter {

            fun isCNRegion(it: ICommonService): Boolean {
                return it.isCNRegion
            }
        }

        private object MonitorConfigUrlsGetter {

            fun getMonitorConfigUrls(it: ICommonService): List<String>? {
                return it.monitorConfigUrls
            }
        }

        private object MonitorReportUrlsGetter {

            fun getMonitorReportUrls(it: ICommonService): List<String>? {
                return it.monitorReportUrls
            }
        }
    }
}
