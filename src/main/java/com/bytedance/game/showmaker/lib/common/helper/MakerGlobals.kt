/*
 * Holds process-wide SDK state: version values, auth and mode flags that other code reads and
 * writes directly, and values copied from a MakerConfig by init. context, makerConfig,
 * packageName, buildNumber and libraryLoader stay null or empty until init runs. init also sets up
 * a native-library loader, points InitializerHelper at RemoteServiceInitializer and creates the
 * storage root directories. mainHandler is bound to the main looper when the object is first used,
 * so postToMainThread works from any thread.
 */
package com.bytedance.game.showmaker.lib.common.helper

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bytedance.game.showmaker.api.core.model.IMakerLibraryLoader
import com.bytedance.game.showmaker.api.core.model.MakerAuthType
import com.bytedance.game.showmaker.api.core.model.MakerConfig
import com.bytedance.game.showmaker.api.core.model.MakerTokenInvalidCallback
import com.bytedance.game.showmaker.lib.common.MakerStorageManager
import com.bytedance.game.showmaker.lib.common.remote.RemoteServiceInitializer
import com.bytedance.game.showmaker.service.InitializerHelper

object MakerGlobals {

    val versionName: String = "0.0.1-alpha.52"
    val versionCode: Int = 172

    /**
     * Starts as versionName but is writable.
     */
    var sdkVersion: String = versionName

    /**
     * enable debug mode, print debug log
     */
    var debugMode: Boolean = false

    /**
     * offline mode
     */
    var offlineMode: Boolean = false

    /**
     * auth type for all api
     */
    var authType = MakerAuthType.AUTH_TYPE_GSDK

    /**
     * auth token
     */
    var authToken = ""

    /**
     * whether report logs are sent automatically
     */
    var autoReport = true

    /**
     * network region
     */
    var region = 0

    /**
     * notify token invalid [authToken]
     */
    var tokenInvalidCallback: MakerTokenInvalidCallback? = null


    /**
     * native library loader, wraps the loader named by [MakerConfig.getLibLoaderName]
     */
    internal var libraryLoader: IMakerLibraryLoader? = null

    /**
     * the config set by [init]
     */
    var makerConfig: MakerConfig? = null
        private set
    internal var context: Context? = null
        private set
    /**
     * Looper.getMainLooper works from any thread, so this handler can be created on whichever
     * thread first touches the object.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    var buildNumber = ""
        private set
    var appId = ""
        private set
    var appKey = ""
        private set
    var packageName = ""
        private set
    // whether [init] has been called
    var isConfigured: Boolean = false
        private set

    /**
     * sets up the global state from [makerConfig]
     */
    fun init(makerConfig: MakerConfig) {
        // This is set before the steps below, so it stays true even if a later step throws.
        isConfigured = true
        this.makerConfig = makerConfig
        region = makerConfig.region
        context = makerConfig.context

        // soLoader from input
        val libLoaderName = makerConfig.libLoaderName
        var soLoader: IMakerLibraryLoader? = null
        // A custom loader is used only when a name is given; if the class cannot be found, created
        // or cast, the error is logged and system loading is used instead.
        if (!libLoaderName.isNullOrBlank()) {
            try {
                soLoader = Class.forName(libLoaderName).newInstance() as IMakerLibraryLoader
            } catch (e: Exception) {
                ShowMakerLog.logError("soLoader $libLoaderName not found!")
            }
        }
        // If the custom loader returns false, that false is returned without a fallback;
        // System.loadLibrary is tried only when there is no custom loader or it throws.
        libraryLoader = object : IMakerLibraryLoader {
            override fun loadLibrary(libName: String?): Boolean {
                try {
                    if (soLoader != null) {
                        return soLoader!!.loadLibrary(libName)
                    }
                } catch (tr: Throwable) {
                    ShowMakerLog.logErrorThrowable("MakerSoLoader loadLibrary: $libName error !", tr)
                }
                try {
                    // Reports true unless this throws, for example when the library is missing.
                    System.loadLibrary(libName)
                } catch (tr: Throwable) {
                    ShowMakerLog.logErrorThrowable("System loadLibrary: $libName error !", tr)
                    return false
                }
                return true
            }

        }

        // build number
        val appContext = makerConfig.context
        packageName = appContext.packageName
        val packageInfo = appContext.packageManager.getPackageInfo(packageName, 0)
        // From API 28, longVersionCode is used, which includes the major version bits; older
        // devices use the int versionCode.
        buildNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toString()
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toString()
        }

        // Points InitializerHelper at RemoteServiceInitializer by class name.
        InitializerHelper.initializerClassName = RemoteServiceInitializer::class.java.name
        MakerStorageManager.initRootDirs(makerConfig.context)
    }

    /**
     * post to main thread
     * @param action task to run
     */
    fun postToMainThread(action: () -> Unit) {
        mainHandler.post { action() }
    }
}
