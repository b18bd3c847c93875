/*
 * Carries the recording callbacks over binder: the Stub turns incoming transactions back into
 * calls on the abstract methods, and the Proxy turns those calls into transactions on a remote
 * binder. Both sides must agree on the transaction codes and on the order in which each call's
 * arguments are written and read. asInterface gives back the Stub itself when the binder lives in
 * the same process, else a Proxy. Every call is synchronous, so the caller waits until the other
 * side's method returns.
 */
package com.bytedance.game.showmaker.impl.record;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/** The main process's side of a screen recording, called back by the ShowMaker process over binder. */
public interface IScreenRecorderClient extends IInterface {
    void onPrepareResult(boolean requestPermissions, int result) throws RemoteException;

    void onStop(String token, Map videoInfo) throws RemoteException;

    void onResult(String token, int event, String data) throws RemoteException;

    abstract class Stub extends Binder implements IScreenRecorderClient {
        /**
         * The Proxy writes this as the interface token and onTransact checks it with
         * enforceInterface, which throws a SecurityException when the two strings differ.
         */
        private static final String DESCRIPTOR = "com.bytedance.game.showmaker.impl.record.IScreenRecorderClient";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and must match in both processes; a peer using
         * other numbers would reach the wrong method.
         */
        static final int TRANSACTION_onPrepareResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object,
            // so callers in the same process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorderClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local hit means the calls are plain Java calls on the Stub, with no Parcel
            // involved.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScreenRecorderClient) {
                return (IScreenRecorderClient) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPrepareResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int: the Proxy writes 1 or 0, and any nonzero
                    // value reads back as true.
                    onPrepareResult(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    // The token is read first because the Proxy writes it before the map.
                    String token = data.readString();
                    // The class loader is used to rebuild map values that are not basic Parcel
                    // types.
                    onStop(token, data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call obtains two Parcels, writes the token and the arguments, transacts and
         * rethrows any exception the other side reported.
         */
        private static final class Proxy implements IScreenRecorderClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPrepareResult(boolean requestPermissions, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestPermissions ? 1 : 0);
                    data.writeInt(result);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // returns.
                    remote.transact(TRANSACTION_onPrepareResult, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact
                    // throws a RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStop(String token, Map videoInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(token);
                    // Keys and values must be types a Parcel can write; any other value makes
                    // writeMap throw at runtime.
                    data.writeMap(videoInfo);
                    remote.transact(TRANSACTION_onStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(String token, int event, String data) throws RemoteException {
                // The request Parcel is named parcel because the third argument is already called
                // data.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeInt(event);
                    parcel.writeString(data);
                    remote.transact(TRANSACTION_onResult, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
