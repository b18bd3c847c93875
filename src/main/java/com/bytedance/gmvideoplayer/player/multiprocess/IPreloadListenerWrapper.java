/*
 * Carries a preload's outcome as a Binder callback. The side that runs the preload holds a Proxy
 * and calls one of the two methods. The Stub, implemented by the listener's owner, decodes the
 * parcel and invokes the same method with the same arguments. Success carries the URL and the
 * local path; failure carries the URL, an int code and a message. Each Proxy call is a blocking
 * two-way transaction, so the caller waits until the listener's method has returned.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that hands a preload's result back to the main process.
 */
public interface IPreloadListenerWrapper extends IInterface {
    void onPreloadSuccess(String url, String localPath) throws RemoteException;

    void onPreloadError(String url, int errorCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPreloadListenerWrapper {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IPreloadListenerWrapper";
        /**
         * Both sides must number the two callbacks alike. Swapping the numbers would deliver a
         * success as an error, with its fields read in the wrong order.
         */
        static final int TRANSACTION_onPreloadSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPreloadError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IPreloadListenerWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // An object in the same process is used directly, so its callbacks run on the caller's
            // thread without marshalling.
            if (local instanceof IPreloadListenerWrapper) {
                return (IPreloadListenerWrapper) local;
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
                case TRANSACTION_onPreloadSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order the proxy wrote them, URL first and then the
                    // local path. Either one may arrive null.
                    String url = data.readString();
                    String localPath = data.readString();
                    onPreloadSuccess(url, localPath);
                    // Sent only after onPreloadSuccess returns; the calling proxy stays blocked
                    // until then.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPreloadError: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // The code sits between the two strings, matching the proxy's write order of
                    // URL, code, message.
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    onPreloadError(url, errorCode, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPreloadListenerWrapper {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPreloadSuccess(String url, String localPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(localPath);
                    // This is a two-way call. An exception thrown by the listener comes back in
                    // the reply, and readException rethrows it here on the calling side.
                    remote.transact(TRANSACTION_onPreloadSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so that both pooled parcels are returned even when the
                    // call fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPreloadError(String url, int errorCode, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeInt(errorCode);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onPreloadError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
