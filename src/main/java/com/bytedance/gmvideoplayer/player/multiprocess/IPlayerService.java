/*
 * Carries three factory calls across Binder: a caller holding a Proxy sends a class name, and the
 * Stub implementation in the player process builds the requested wrapper and returns it as a
 * binder. Proxy writes the interface token and the name into a parcel, transacts synchronously,
 * rethrows any exception found in the reply and turns the returned binder into the matching
 * wrapper interface. Stub.onTransact does the reverse, reading the fields in the same order. The
 * descriptor and the transaction codes form the contract both processes share, so both sides must
 * be built from the same definitions.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the player process's service: it creates players and preload services by class name.
 */
public interface IPlayerService extends IInterface {
    ICommonPlayerWrapper createCommonPlayerWrapper(String className) throws RemoteException;

    IDemandPlayerWrapper createDemandPlayerWrapper(String className) throws RemoteException;

    IPreloadServiceWrapper createPreloadServiceWrapper(String className) throws RemoteException;

    abstract class Stub extends Binder implements IPlayerService {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IPlayerService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. A caller and a service
         * using different numbering would run the wrong factory, so a new call belongs at the end.
         */
        static final int TRANSACTION_createCommonPlayerWrapper = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_createDemandPlayerWrapper = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_createPreloadServiceWrapper = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly to callers in the same process, with no parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IPlayerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlayerService) {
                return (IPlayerService) local;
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
                // Answers a descriptor query without enforceInterface, because such a request
                // carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_createCommonPlayerWrapper: {
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so a
                    // parcel meant for another interface is rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    // If the implementation throws, writeNoException is never reached. The Binder
                    // framework puts the exception in the reply instead, and the proxy's
                    // readException rethrows it in the caller.
                    ICommonPlayerWrapper result = createCommonPlayerWrapper(className);
                    reply.writeNoException();
                    // A null wrapper travels as a null binder rather than as an error.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_createDemandPlayerWrapper: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    IDemandPlayerWrapper result = createDemandPlayerWrapper(className);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_createPreloadServiceWrapper: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    IPreloadServiceWrapper result = createPreloadServiceWrapper(className);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPlayerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so passing the interface on to
                // another call sends the same remote object.
                return remote;
            }

            @Override
            public ICommonPlayerWrapper createCommonPlayerWrapper(String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    // Flags 0 makes this a two-way call: this thread blocks until the player
                    // process has built the wrapper and replied.
                    remote.transact(TRANSACTION_createCommonPlayerWrapper, data, reply, 0);
                    // Rethrows an exception written by the service side before the binder is read,
                    // so a failed creation yields no wrapper.
                    reply.readException();
                    return ICommonPlayerWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Parcels come from a shared pool and go back in finally, even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IDemandPlayerWrapper createDemandPlayerWrapper(String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    remote.transact(TRANSACTION_createDemandPlayerWrapper, data, reply, 0);
                    reply.readException();
                    return IDemandPlayerWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IPreloadServiceWrapper createPreloadServiceWrapper(String className) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    remote.transact(TRANSACTION_createPreloadServiceWrapper, data, reply, 0);
                    reply.readException();
                    return IPreloadServiceWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
