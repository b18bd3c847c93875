/*
 * Hosts proxy objects chosen by the class name in the intent, reached either by starting or by
 * binding. The companion's startService and bindService write the tag, the class name and the
 * initializer parameters into the intent. onStartCommand, or the binder stub's bind(), then
 * resolves a proxy by tag or class, creates it by reflection when needed, and forwards the call to
 * startCommand or bind. Bind requests made before the shared IShowMakerServiceTransact is
 * connected are queued in mPendingIntents and later drained by BindingConnection. stopService
 * removes a proxy and stops the service once none remain, and it can make onDestroy end the
 * process.
 */
package com.bytedance.game.showmaker.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.bytedance.game.showmaker.service.aab.AabUtil
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

class ShowMakerRemoteService : Service() {
    /**
     * Set only by stopService(exitProcess = true). Once true, the next removal stops the service
     * whatever proxies remain, and onDestroy ends the process.
     */
    private var mExitProcess: Boolean = false
    private val mServiceTagMap = LinkedHashMap<String?, IRemoteServiceProxy>()
    /**
     * This is the owning map, with one proxy per class name; mServiceTagMap only holds tag aliases
     * that point into it.
     */
    private val mServiceClassMap = LinkedHashMap<String?, IRemoteServiceProxy>()
    private var mState: Int = 0
    private val mForegroundProxies = HashSet<IRemoteServiceProxy>()

    private val mServiceStub = object : IShowMakerServiceTransact.Stub() {
        override fun bind(intent: Intent?): IBinder? {
            val tag = intent?.getStringExtra(ShowMakerKeys.KEY_TAG)
            val clazz = intent?.getStringExtra(ShowMakerKeys.KEY_CLASS)
            // The caller receives whatever binder the proxy returns, not this stub; it is null
            // when no proxy resolves.
            return findServiceOrCreateOne(tag, clazz)?.bind(this@ShowMakerRemoteService, intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Companion lookups and stopService reach the service only through this weak reference, so
        // they return null or do nothing before onCreate and after onDestroy.
        sInstance = WeakReference(this)
        AabUtil.installSplitCompat(this)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        InitializerHelper.initInitializer(intent, this)
        mState = mState or STATE_START
        val service = findServiceOrCreateOne(
            intent.getStringExtra(ShowMakerKeys.KEY_TAG),
            intent.getStringExtra(ShowMakerKeys.KEY_CLASS)
        )
        service?.startCommand(this, intent, flags, startId)
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // this method never runs without a real intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        InitializerHelper.initInitializer(intent, this)
        mState = mState or STATE_BINDING
        // All binding clients share this one stub; each proxy's own binder comes from calling bind
        // on it.
        return mServiceStub.asBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        mState = mState and STATE_BINDING.inv()
        // Returning false means onRebind is not called for later bindings.
        return false
    }

    // Looks up by tag first, then by class name; a found service is remembered under its tag.
    private fun findServiceOrCreateOne(tag: String?, clazz: String?): IRemoteServiceProxy? {
        if (tag.isNullOrEmpty() && clazz.isNullOrEmpty()) {
            return null
        }
        // Example: the first call with tag "a" and class X misses the tag, creates X and stores it
        // under "a". A later call with tag "a" and class Y returns that X instance and ignores Y.
        val service = if (tag != null) mServiceTagMap[tag] else null
        if (service != null) {
            return service
        }
        val instance = findServiceOrCreateOneByClassName(clazz)
        if (instance != null && !tag.isNullOrEmpty()) {
            synchronized(mServiceClassMap) { mServiceTagMap[tag] = instance }
        }
        return instance
    }

    private fun findServiceOrCreateOneByClassName(clazz: String?): IRemoteServiceProxy? {
        if (clazz.isNullOrEmpty()) {
            return null
        }
        var service: IRemoteServiceProxy? = mServiceClassMap[clazz]
        if (service != null) {
            return service
        }
        try {
            Class.forName(clazz)?.let {
                synchronized(mServiceClassMap) {
                    service = mServiceClassMap[clazz]
                    if (service == null) {
                        // The class needs a no-argument constructor. A class that isn't an
                        // IRemoteServiceProxy throws ClassCastException, which is caught below and
                        // gives null.
                        val s = it.newInstance() as IRemoteServiceProxy
                        service = s
                        mServiceClassMap[clazz] = s
                    }
                }
            }
        } catch (err: Throwable) {
            Log.e(TAG, "Didn't found service instance: $clazz", err)
            return null
        }
        return service
    }

    override fun onDestroy() {
        Log.e(TAG, "service destroy")
        // Only the class map is walked, so a proxy stored under several tags is still destroyed
        // once.
        mServiceClassMap.forEach {
            it.value.destroy()
        }
        sInstance = null
        super.onDestroy()
        // The process ends only after super.onDestroy has run the framework teardown.
        if (mExitProcess) {
            exitProcess(0)
        }
    }

    private fun removeCallbackAndDestroySelf(service: IRemoteServiceProxy?) {
        var needRemove: IRemoteServiceProxy? = null
        service?.let {
            // The key is the runtime class name, the same key used when the proxy was created from
            // that name.
            needRemove = mServiceClassMap.remove(it.javaClass.name)
            if (needRemove != null) {
                mServiceTagMap.values.removeAll { value -> value == needRemove }
            }
        }
        // When the proxy is null nothing is removed, and stopping depends only on the exit flag or
        // an empty class map.
        if (mExitProcess || mServiceClassMap.isNullOrEmpty()) {
            super.stopSelf()
        }
    }

    companion object {
        internal val TAG = ShowMakerKeys.makeTag("RemoteService")
        private const val STATE_BINDING = 0x01
        private const val STATE_START = 0x02
        /**
         * Bind requests waiting for the first connection, each paired with the callback that
         * should receive its binder.
         */
        internal val mPendingIntents = LinkedHashMap<Intent, BinderCallback>()
        @Volatile
        internal var mTransact: IShowMakerServiceTransact? = null
        private var sInstance: WeakReference<ShowMakerRemoteService?>? = null

        fun findServiceByTag(tag: String?): IRemoteServiceProxy? {
            return sInstance?.get()?.mServiceTagMap?.get(tag)
        }

        fun findServiceByClass(clazz: Class<out IRemoteServiceProxy>): IRemoteServiceProxy? {
            return sInstance?.get()?.mServiceClassMap?.get(clazz.name)
        }

        fun startService(
            context: Context,
            intent: Intent,
            tag: String?,
            clazz: Class<out IRemoteServiceProxy>,
        ) {
            intent.putExtra(ShowMakerKeys.KEY_REQUEST_CODE, System.currentTimeMillis())
            intent.putExtra(ShowMakerKeys.KEY_TAG, tag)
            intent.putExtra(ShowMakerKeys.KEY_CLASS, clazz.name)
            InitializerHelper.addInitializerParams(intent)
            context.startService(intent)
        }

        // Delivers the binder right away when connected, otherwise queues the request and binds.
        fun bindService(
            context: Context,
            intent: Intent,
            tag: String?,
            clazz: Class<out IRemoteServiceProxy>,
            connection: BinderCallback,
        ): Boolean {
            intent.putExtra(ShowMakerKeys.KEY_TAG, tag)
            intent.putExtra(ShowMakerKeys.KEY_CLASS, clazz.name)
            InitializerHelper.addInitializerParams(intent)
            // When already connected, no new binding is made, and the binder is delivered
            // synchronously through the shared transact.
            if (mTransact != null) {
                return deliverBinder(intent, connection)
            }
            mPendingIntents[intent] = connection
            var handled = false
            try {
                // Each call registers a new BindingConnection. BIND_AUTO_CREATE creates the
                // service if it isn't running. On false or an exception, the request stays in the
                // queue.
                handled = context.bindService(
                    intent, BindingConnection(), Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
                )
            } catch (err: Throwable) {
                Log.e(TAG, "bindService failed", err)
                handled = false
            }
            return handled
        }

        internal fun deliverBinder(intent: Intent, connection: BinderCallback): Boolean {
            var handled: Boolean
            try {
                // If mTransact turned null after a disconnect, bind is skipped and the callback
                // receives null, yet the request still counts as handled.
                connection.onBinderReceived(mTransact?.bind(intent))
                handled = true
            } catch (err: RemoteException) {
                Log.e(TAG, err.message, err)
                handled = false
            }
            return handled
        }

        /** Keeps the service in the foreground while any hosted proxy still asks for it. */
        fun updateForegroundState(proxy: IRemoteServiceProxy?, foreground: Boolean) {
            val instance = sInstance?.get() ?: return
            if (proxy != null && foreground) instance.mForegroundProxies.add(proxy) else instance.mForegroundProxies.remove(proxy)
            if (instance.mForegroundProxies.isEmpty()) instance.stopForeground(STOP_FOREGROUND_REMOVE)
        }

        fun stopService(
            proxy: IRemoteServiceProxy?,
            exitProcess: Boolean = false,
        ) {
            val instance = sInstance?.get()
            if (instance != null) {
                // The flag is set before removal, so the service stops even while other proxies
                // remain.
                if (exitProcess) {
                    instance.mExitProcess = true
                }
                instance.removeCallbackAndDestroySelf(proxy)
            }
        }
    }

}
