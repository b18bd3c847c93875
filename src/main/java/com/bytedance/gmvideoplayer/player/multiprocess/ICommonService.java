/*
 * Answers reads of nine values over Binder: a debug flag, device id, getHostAid and channel
 * strings, host version name and code, a region flag and two lists of monitor URLs. Each method is
 * a read with no arguments, so every Proxy call writes only the descriptor token, sends its
 * transaction code and reads back one value. Stub.onTransact checks the token, calls the
 * implementation and writes the no-exception marker followed by the value. asInterface returns the
 * Stub itself for a binder in the same process, so local reads skip parcelling, and a Proxy
 * otherwise.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder interface of the main process's host parameters, read by the player process.
 */
public interface ICommonService extends IInterface {
    boolean isDebug() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getHostAid() throws RemoteException;

    String getChannel() throws RemoteException;

    String getHostVersionName() throws RemoteException;

    int getHostVerionCode() throws RemoteException;

    boolean isCNRegion() throws RemoteException;

    List<String> getMonitorConfigUrls() throws RemoteException;

    List<String> getMonitorReportUrls() throws RemoteException;

    abstract class Stub extends Binder implements ICommonService {
        /**
         * Every request starts with this token, and enforceInterface rejects any other, so both
         * processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.ICommonService";
        /**
         * Codes run from IBinder.FIRST_CALL_TRANSACTION (1) for isDebug to 9 for
         * getMonitorReportUrls. Proxy and Stub share these constants, so adding a method anywhere
         * but the end renumbers the rest, and both processes must agree on the numbering.
         */
        static final int TRANSACTION_isDebug = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getDeviceId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getHostAid = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getChannel = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getHostVersionName = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getHostVerionCode = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isCNRegion = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getMonitorConfigUrls = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getMonitorReportUrls = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under the descriptor, which is what lets asInterface find it
            // locally.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static ICommonService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a Stub in this process; a binder from another process yields null
            // and becomes a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICommonService) {
                return (ICommonService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // Returns this Stub, the binder that is written into parcels sent to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Descriptor query from the system, answered without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isDebug: {
                    // Throws SecurityException for a request tagged with another descriptor,
                    // before the implementation is called.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isDebug();
                    // The marker must precede the value: the Proxy's readException consumes it
                    // first, then reads the value.
                    reply.writeNoException();
                    // true goes out as 1 and false as 0; the Proxy turns any non-zero int back
                    // into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getDeviceId();
                    reply.writeNoException();
                    // writeString keeps null, so a null id reads back as null on the Proxy side.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getHostAid: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getHostAid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getChannel: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getChannel();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getHostVersionName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getHostVersionName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getHostVerionCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getHostVerionCode();
                    reply.writeNoException();
                    // The int goes out as is, and Proxy.getHostVerionCode returns it unchanged.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isCNRegion: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isCNRegion();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getMonitorConfigUrls: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getMonitorConfigUrls();
                    reply.writeNoException();
                    // writeStringList records the size and then each string. A null list is
                    // written so that createStringArrayList on the Proxy returns null, and an
                    // empty list comes back as an empty ArrayList.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getMonitorReportUrls: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getMonitorReportUrls();
                    reply.writeNoException();
                    // Uses the same encoding as the config list, so null and empty lists stay
                    // distinct.
                    reply.writeStringList(result);
                    return true;
                }
            }
            // Codes outside 1 to 9, apart from the descriptor query, go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used in the process that reads these values; it keeps only the remote
         * binder.
         */
        private static class Proxy implements ICommonService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isDebug() throws RemoteException {
                // Pooled parcels go back in finally even when transact or readException throws;
                // the value is read before that, so the return expression runs on a live reply.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 blocks this thread until the main process has answered.
                    remote.transact(TRANSACTION_isDebug, data, reply, 0);
                    // Rethrows any exception the Stub wrote; after a normal reply it skips the
                    // no-exception marker.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDeviceId, data, reply, 0);
                    reply.readException();
                    // Returns null when the Stub wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getHostAid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHostAid, data, reply, 0);
                    reply.readException();
                    // getHostAid and getChannel read their strings just as getDeviceId does, with
                    // null passing through as null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChannel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getChannel, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getHostVersionName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHostVersionName, data, reply, 0);
                    reply.readException();
                    // The version name is a string in the reply, unlike the version code, which is
                    // read as an int.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getHostVerionCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getHostVerionCode, data, reply, 0);
                    reply.readException();
                    // Read as a plain int. The booleans are also ints, but they are compared with
                    // zero.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCNRegion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isCNRegion, data, reply, 0);
                    reply.readException();
                    // Any non-zero int reads as true, the mirror of the Stub's 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getMonitorConfigUrls() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMonitorConfigUrls, data, reply, 0);
                    reply.readException();
                    // Builds a new ArrayList from the size and strings the Stub wrote, or returns
                    // null when it wrote a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getMonitorReportUrls() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMonitorReportUrls, data, reply, 0);
                    reply.readException();
                    // Same decoding as getMonitorConfigUrls, read under its own transaction code.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
