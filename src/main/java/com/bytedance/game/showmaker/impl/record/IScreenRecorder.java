/*
 * A binder interface in the AIDL layout. Stub.asInterface returns the local object inside the
 * recorder's own process and a Proxy anywhere else. Each Proxy method writes its arguments into a
 * Parcel, transacts with a fixed code and reads the reply, and Stub.onTransact does the reverse on
 * the receiving side. The write order in each Proxy method and the read order in the matching case
 * must stay identical. Exceptions from the other side come back through readException, and
 * transport failures come back as RemoteException.
 */
package com.bytedance.game.showmaker.impl.record;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The screen recorder in the ShowMaker process, as the main process calls it over binder. */
public interface IScreenRecorder extends IInterface {
    /**
     * All four calls transact with flags 0, so they are synchronous and the caller blocks until
     * the other process replies.
     */
    void start(String token, int quality, int fps, int bitRate, int screenWidth, int screenHeight, String videoPath)
            throws RemoteException;

    long fetchRecordingTimestamp(String token) throws RemoteException;

    void stop(String token) throws RemoteException;

    boolean checkPermission() throws RemoteException;

    abstract class Stub extends Binder implements IScreenRecorder {
        /**
         * The descriptor is written first in every request and checked by enforceInterface, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.bytedance.game.showmaker.impl.record.IScreenRecorder";
        /**
         * The codes start at FIRST_CALL_TRANSACTION and go up by one. Changing a number on only
         * one side would send calls to the wrong method.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_fetchRecordingTimestamp = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. queryLocalInterface returns the Stub itself when caller and
         * recorder share a process, so no parceling happens; otherwise a Proxy wraps the remote
         * binder.
         */
        public static IScreenRecorder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScreenRecorder) {
                return (IScreenRecorder) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unknown codes go to Binder's own handling, which answers system transactions such as
            // interface queries.
            switch (code) {
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so these reads match the Proxy's
                    // write order: token, quality, fps, bitRate, screenWidth, screenHeight,
                    // videoPath.
                    start(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readString());
                    // writeNoException must come before any result value, because the Proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_fetchRecordingTimestamp:
                    data.enforceInterface(DESCRIPTOR);
                    long timestamp = fetchRecordingTimestamp(data.readString());
                    reply.writeNoException();
                    // The long follows the exception header, which matches reply.readLong in the
                    // Proxy.
                    reply.writeLong(timestamp);
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkPermission:
                    data.enforceInterface(DESCRIPTOR);
                    boolean granted = checkPermission();
                    reply.writeNoException();
                    // The boolean is sent as an int, 1 for true and 0 for false.
                    reply.writeInt(granted ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used only for binders from another process. It keeps the remote binder and returns it
         * from asBinder.
         */
        private static final class Proxy implements IScreenRecorder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void start(String token, int quality, int fps, int bitRate, int screenWidth, int screenHeight,
                              String videoPath) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    data.writeInt(quality);
                    data.writeInt(fps);
                    data.writeInt(bitRate);
                    data.writeInt(screenWidth);
                    data.writeInt(screenHeight);
                    data.writeString(videoPath);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    // readException rethrows an exception the other side wrote into the reply, and
                    // returns normally after writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long fetchRecordingTimestamp(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    remote.transact(TRANSACTION_fetchRecordingTimestamp, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean checkPermission() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_checkPermission, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as granted, so the Stub's 1 gives true and its 0
                    // gives false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
