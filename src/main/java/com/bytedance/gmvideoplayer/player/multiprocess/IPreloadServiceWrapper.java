/*
 * Carries a preload service's five calls across Binder: configuring it, starting a preload with a
 * callback, asking for the cached file path and the progress of a URL, and clearing the cache. The
 * caller's Proxy writes the interface token and the arguments into a parcel, transacts
 * synchronously and reads back any result. Stub.onTransact reads the same fields in the same order
 * and runs the implementation. A PreloadConfig is sent as a presence flag followed by its own
 * parcel form. The listener is sent as a binder, so preload results reach the caller through
 * IPreloadListenerWrapper calls going the other way.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.bytedance.gmvideoplayer.player.base.preload.PreloadConfig;

/**
 * Binder interface of a preload service in the player process.
 */
public interface IPreloadServiceWrapper extends IInterface {
    void init(PreloadConfig config) throws RemoteException;

    void preload(String url, IPreloadListenerWrapper listener) throws RemoteException;

    String getLocalFilePath(String url) throws RemoteException;

    float getPreloadProgress(String url) throws RemoteException;

    void clearCache() throws RemoteException;

    abstract class Stub extends Binder implements IPreloadServiceWrapper {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IPreloadServiceWrapper";
        /**
         * Five codes are numbered from FIRST_CALL_TRANSACTION in declaration order. Both processes
         * must use the same numbering, so a new call goes after TRANSACTION_clearCache.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_preload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLocalFilePath = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPreloadProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IPreloadServiceWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPreloadServiceWrapper) {
                return (IPreloadServiceWrapper) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int written by the proxy says whether a config follows. A 0 means null,
                    // and no config fields are read; any other value makes PreloadConfig.CREATOR
                    // read the rest of the parcel.
                    PreloadConfig config = data.readInt() != 0 ? PreloadConfig.CREATOR.createFromParcel(data) : null;
                    init(config);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_preload: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // The listener arrives as a binder. asInterface returns the listener object
                    // itself when the caller is in this process and a Proxy otherwise, in which
                    // case its callbacks cross back over Binder.
                    IPreloadListenerWrapper listener = IPreloadListenerWrapper.Stub.asInterface(data.readStrongBinder());
                    preload(url, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getLocalFilePath: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    String result = getLocalFilePath(url);
                    reply.writeNoException();
                    // The result goes after the no-exception header, which is where the proxy's
                    // readException expects it. A null path is written as a null string.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPreloadProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    float result = getPreloadProgress(url);
                    reply.writeNoException();
                    // Written as a float and read with readFloat on the proxy side, so both ends
                    // must keep the float type.
                    reply.writeFloat(result);
                    return true;
                }
                case TRANSACTION_clearCache: {
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments; only the interface token is checked before clearCache
                    // runs.
                    clearCache();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPreloadServiceWrapper {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init(PreloadConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the config's fields, or 0 alone for null. The stub
                    // reads this flag first, so the two sides must stay in step.
                    if (config != null) { data.writeInt(1); config.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void preload(String url, IPreloadListenerWrapper listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // Passes the listener as a binder reference that the service can call back on.
                    // A null listener arrives as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Blocks until the service's preload method returns. This reply carries no
                    // result, only a possible exception.
                    remote.transact(TRANSACTION_preload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getLocalFilePath(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    remote.transact(TRANSACTION_getLocalFilePath, data, reply, 0);
                    reply.readException();
                    // May be null when the service returned null, because readString gives back
                    // null for a null string.
                    return reply.readString();
                } finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float getPreloadProgress(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    remote.transact(TRANSACTION_getPreloadProgress, data, reply, 0);
                    reply.readException();
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearCache() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_clearCache, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
