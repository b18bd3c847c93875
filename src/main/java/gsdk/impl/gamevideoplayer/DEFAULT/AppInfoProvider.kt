/*
 * Supplies MonitorConfig with channel, device id, host app id, version data and the domestic flag.
 * Most values come from the main internal service, which is looked up once when the object is
 * built, and version data comes from the package manager. Getters backed by the service return
 * null or 0 when the service is absent.
 */
package gsdk.impl.gamevideoplayer.DEFAULT

import android.content.Context
import android.content.pm.PackageManager
import com.bytedance.gmvideoplayer.core.common.MonitorConfig
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService

abstract class AppInfoProvider : MonitorConfig {

    private val mainService: IMainInternalService? =
        ModuleManager.getService(IMainInternalService::class.java)

    override fun getChannel(): String? {
        val context = mainService?.appContext
        // Uses the PangoLink channel when it is non-empty; a null or empty value falls back to the
        // SDK config channel.
        return mainService?.getPangoLinkChannel(context)?.takeIf {
            it.isNotEmpty()
        } ?: mainService?.getSdkConfig()?.channel
    }

    override fun getDeviceId(): String? {
        return mainService?.getDeviceId()
    }

    override fun getHostAid(): String? {
        return mainService?.getSdkConfig()?.appId
    }

    override fun getUpdateVersionCode(): Int {
        val context = mainService?.getAppContext() ?: return 0
        return getVersionInfo(context).second
    }

    override fun getAppVersion(): String? {
        val context = mainService?.getAppContext() ?: return null
        return getVersionInfo(context).first
    }

    override fun isDomestic(): Boolean {
        return isCnFlavor()
    }

    /**
     * Returns (versionName, versionCode) for the app's own package, or (null, 0) if the package
     * manager cannot find it.
     */
    private fun getVersionInfo(context: Context): Pair<String?, Int> {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return Pair(packageInfo.versionName, packageInfo.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return Pair(null, 0)
    }
}
