/*
 * Carries the encoder process's reports back to its client over Binder: a final success flag with
 * JSON, an error code with a message, and event codes with a message. Every call has the same
 * shape, an int followed by a string. Proxy therefore sends all three through one helper, and
 * Stub.onTransact decodes them with one read pattern, choosing the method by transaction code. The
 * calls are two-way, so the encoder's calling thread waits until the client's handler returns.
 */
package com.bytedance.ttgame.encoder.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface through which the encoder process reports to its client. */
public interface IEncoderCallback extends IInterface {
    void onResult(boolean success, String jsonResult) throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    void onEvent(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IEncoderCallback {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.encoder.common.IEncoderCallback";
        /**
         * The three codes must stay consecutive, because onTransact tests the range from
         * TRANSACTION_onResult to TRANSACTION_onEvent before dispatching.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEncoderCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEncoderCallback ? (IEncoderCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the three, including the descriptor query, go to Binder's own
            // handling. That handling answers the descriptor query from the descriptor attached in
            // the constructor.
            if (code < TRANSACTION_onResult || code > TRANSACTION_onEvent) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_onResult) {
                // Java evaluates arguments left to right, so the int is read before the string,
                // matching the helper's write order. The boolean arrives as 1 or 0.
                onResult(data.readInt() != 0, data.readString());
            } else if (code == TRANSACTION_onError) {
                onError(data.readInt(), data.readString());
            } else {
                onEvent(data.readInt(), data.readString());
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IEncoderCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean success, String jsonResult) throws RemoteException {
                // true is sent as 1 and false as 0; the stub turns any non-zero int back into
                // true.
                call(TRANSACTION_onResult, success ? 1 : 0, jsonResult);
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                call(TRANSACTION_onError, code, msg);
            }

            @Override
            public void onEvent(int code, String msg) throws RemoteException {
                call(TRANSACTION_onEvent, code, msg);
            }

            private void call(int transaction, int value, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    data.writeString(text);
                    remote.transact(transaction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
