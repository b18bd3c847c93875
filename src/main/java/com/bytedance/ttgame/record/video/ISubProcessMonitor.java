/*
 * Carries telemetry from the encoder process to the main process over Binder, with each call
 * holding only strings. asInterface gives same-process callers the Stub itself and everyone else a
 * Proxy. The Proxy writes the interface token and its strings in argument order and blocks in
 * transact. Stub.onTransact checks the token, reads the same number of strings in the same order
 * and calls the method.
 */
package com.bytedance.ttgame.record.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the encoder process hands its telemetry to the main process.
 */
public interface ISubProcessMonitor extends IInterface {
    void monitorCommonLog(String event, String data) throws RemoteException;

    void monitorEvent(String event, String eventData, String logData, String traceData) throws RemoteException;

    abstract class Stub extends Binder implements ISubProcessMonitor {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.record.video.ISubProcessMonitor";
        static final int TRANSACTION_monitorCommonLog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_monitorEvent = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISubProcessMonitor asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISubProcessMonitor ? (ISubProcessMonitor) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 and 2 are handled here; any other code goes to Binder's default
            // handling without the token check.
            if (code == TRANSACTION_monitorCommonLog) {
                data.enforceInterface(DESCRIPTOR);
                // Reads exactly two strings for this code and four for monitorEvent, matching the
                // count the Proxy writes; readString returns null where a null was written.
                monitorCommonLog(data.readString(), data.readString());
            } else if (code == TRANSACTION_monitorEvent) {
                data.enforceInterface(DESCRIPTOR);
                monitorEvent(data.readString(), data.readString(), data.readString(), data.readString());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ISubProcessMonitor {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void monitorCommonLog(String event, String data) throws RemoteException {
                send(TRANSACTION_monitorCommonLog, event, data);
            }

            @Override
            public void monitorEvent(String event, String eventData, String logData, String traceData)
                    throws RemoteException {
                send(TRANSACTION_monitorEvent, event, eventData, logData, traceData);
            }

            /**
             * The varargs order is the wire order, so monitorEvent must pass its four strings in
             * the order onTransact reads them. Null strings are allowed, since writeString encodes
             * null. Both Parcels are recycled even if transact or readException throws.
             */
            private void send(int transaction, String... values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String value : values) {
                        data.writeString(value);
                    }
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
