/*
 * Defines a cross-process call that returns a hosted service's binder for an intent, in the usual
 * AIDL shape. Stub is the receiving side: a subclass implements bind, and onTransact unpacks the
 * parcel and calls it. Proxy is the calling side: it writes the descriptor, a null flag and the
 * intent, runs the transaction, and reads back the exception status and the binder.
 * Stub.asInterface chooses between the two for a given binder.
 */
package com.bytedance.game.showmaker.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The ShowMaker remote process's binder: bind(intent) returns the binder of the hosted service the intent names. */
public interface IShowMakerServiceTransact extends IInterface {
    IBinder bind(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IShowMakerServiceTransact {
        private static final String DESCRIPTOR = "com.bytedance.game.showmaker.service.IShowMakerServiceTransact";
        /**
         * This is the only transaction code. Proxy sends it and onTransact matches it, so both
         * sides must keep the same value.
         */
        static final int TRANSACTION_bind = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShowMakerServiceTransact asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this same process gives back the Stub itself, so its calls skip
            // parceling; any other binder is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IShowMakerServiceTransact) {
                return (IShowMakerServiceTransact) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_bind) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the flag that Proxy.bind writes: nonzero means an Intent follows, and zero
                // means null was passed.
                Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                IBinder result = bind(intent);
                // The status is written before the binder because Proxy calls readException before
                // readStrongBinder.
                reply.writeNoException();
                reply.writeStrongBinder(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IShowMakerServiceTransact {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder bind(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_bind, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
