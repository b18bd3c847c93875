/*
 * Lets one process read byte content held by another: getSize reports a total length, readAt
 * returns a chunk as a nullable ParcelableBytes, and close ends use. The side holding the bytes
 * extends Stub, and the reader wraps the received binder with asInterface, so each call becomes a
 * blocking transaction whose reply carries an exception header and then the result.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a main-process data source that the player process reads.
 */
public interface IInterprocessDataSource extends IInterface {
    long getSize() throws RemoteException;

    /**
     * The Proxy sends position as a long and offset and length as ints, in that order, and the
     * Stub reads them back in the same order.
     */
    ParcelableBytes readAt(long position, int offset, int length) throws RemoteException;

    void close() throws RemoteException;

    abstract class Stub extends Binder implements IInterprocessDataSource {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IInterprocessDataSource";
        /**
         * Numbered from FIRST_CALL_TRANSACTION in declaration order and shared by both sides; the
         * peer process must use the same numbers.
         */
        static final int TRANSACTION_getSize = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_readAt = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Makes queryLocalInterface return this object in its own process, so a reader there
            // calls it directly without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IInterprocessDataSource asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Null for a binder from another process, which then gets wrapped in a new Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInterprocessDataSource) {
                return (IInterprocessDataSource) local;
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
                case TRANSACTION_getSize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Executes on a binder thread of the process holding the data, so reads from
                    // several threads can arrive concurrently.
                    long result = getSize();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_readAt: {
                    data.enforceInterface(DESCRIPTOR);
                    // Must match the Proxy's write order of long, int, int; swapping any of these
                    // reads misaligns every following value.
                    long position = data.readLong();
                    int offset = data.readInt();
                    int length = data.readInt();
                    ParcelableBytes result = readAt(position, offset, length);
                    reply.writeNoException();
                    // A 1 flag precedes a non-null result and a lone 0 stands for null, so the
                    // reader can tell no data from an empty chunk.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IInterprocessDataSource {
            /**
             * Binder of the object holding the data; every call goes through it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSize, data, reply, 0);
                    reply.readException();
                    // The long the Stub wrote after the exception header.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableBytes readAt(long position, int offset, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same order the Stub reads: position, offset, length.
                    data.writeLong(position);
                    data.writeInt(offset);
                    data.writeInt(length);
                    remote.transact(TRANSACTION_readAt, data, reply, 0);
                    reply.readException();
                    // Rebuilds a ParcelableBytes only when the flag is nonzero; otherwise the
                    // caller gets null.
                    return reply.readInt() != 0 ? ParcelableBytes.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call; any exception the serving side recorded
                    // is rethrown by readException.
                    remote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
