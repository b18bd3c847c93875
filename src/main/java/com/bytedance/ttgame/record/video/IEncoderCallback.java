/*
 * Carries results and notices from the encoder process back to the recording side over Binder.
 * Callers obtain the interface through asInterface. In the Stub's own process that returns the
 * Stub itself, so calls run directly. Elsewhere it returns a Proxy that writes the interface token
 * and one Parcelable into a Parcel and makes a blocking transaction. Stub.onTransact checks the
 * token, rebuilds the object with its CREATOR and calls the matching method, then writes the empty
 * exception header that the Proxy reads back.
 */
package com.bytedance.ttgame.record.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;
import com.bytedance.ttgame.record.video.codec.UlienRecordError;
import com.bytedance.ttgame.record.video.codec.UlienRecordEvent;

/**
 * Binder interface through which the encoder process returns the video result, events and errors.
 */
public interface IEncoderCallback extends IInterface {
    void onResult(RecordResult result) throws RemoteException;

    void onRecordEvent(UlienRecordEvent event) throws RemoteException;

    void onRecordError(UlienRecordError error) throws RemoteException;

    void onCaptureEvent(UlienCaptureEvent event) throws RemoteException;

    void onCaptureError(UlienCaptureError error) throws RemoteException;

    abstract class Stub extends Binder implements IEncoderCallback {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.record.video.IEncoderCallback";
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) to +4 (5) with no gap, and onTransact relies
         * on that contiguous range, so a new method needs the next code and a widened range check.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onRecordEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRecordError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCaptureEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCaptureError = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Attaching the descriptor is what lets queryLocalInterface find this object, so
            // in-process callers get it back without a Proxy.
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
            // Codes outside 1..5, such as system ones, go to Binder's default handling. Inside the
            // range, the last case can be a plain default because code 5 is the only value left.
            if (code < TRANSACTION_onResult || code > TRANSACTION_onCaptureError) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's interface token does not match, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onResult:
                    onResult(RecordResult.CREATOR.createFromParcel(data));
                    break;
                case TRANSACTION_onRecordEvent:
                    onRecordEvent(UlienRecordEvent.CREATOR.createFromParcel(data));
                    break;
                case TRANSACTION_onRecordError:
                    onRecordError(UlienRecordError.CREATOR.createFromParcel(data));
                    break;
                case TRANSACTION_onCaptureEvent:
                    onCaptureEvent(UlienCaptureEvent.CREATOR.createFromParcel(data));
                    break;
                default:
                    onCaptureError(UlienCaptureError.CREATOR.createFromParcel(data));
            }
            // The Proxy's readException reads this header before anything else in the reply, so it
            // must be written on every handled code.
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
            public void onResult(RecordResult result) throws RemoteException {
                send(TRANSACTION_onResult, result);
            }

            @Override
            public void onRecordEvent(UlienRecordEvent event) throws RemoteException {
                send(TRANSACTION_onRecordEvent, event);
            }

            @Override
            public void onRecordError(UlienRecordError error) throws RemoteException {
                send(TRANSACTION_onRecordError, error);
            }

            @Override
            public void onCaptureEvent(UlienCaptureEvent event) throws RemoteException {
                send(TRANSACTION_onCaptureEvent, event);
            }

            @Override
            public void onCaptureError(UlienCaptureError error) throws RemoteException {
                send(TRANSACTION_onCaptureError, error);
            }

            /**
             * Flag 0 makes the call synchronous, so the caller waits until the other side's method
             * returns, and readException rethrows a failure reported in the reply. Both Parcels go
             * back to the pool whether or not it throws. value must be non-null, because it is
             * written with no presence flag and onTransact always reads one object.
             */
            private void send(int transaction, Parcelable value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    value.writeToParcel(data, 0);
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
