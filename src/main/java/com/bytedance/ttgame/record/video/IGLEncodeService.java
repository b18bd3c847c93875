/*
 * Defines the calls the capture side makes into the video encoder process and their Binder
 * encoding. Every call is synchronous: the Proxy writes the interface token and the arguments in a
 * fixed order, blocks in transact, then reads the exception header and any return value.
 * Stub.onTransact reads in that same order and writes the header before the return value. In the
 * Stub's own process asInterface hands back the Stub, so no parceling happens. Nullable Parcelable
 * arguments carry a leading int of 1 or 0 so the reader knows whether an object follows.
 */
package com.bytedance.ttgame.record.video;

import android.hardware.HardwareBuffer;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.bytedance.ttgame.record.video.base.UlienCaptureError;
import com.bytedance.ttgame.record.video.base.UlienCaptureEvent;

/**
 * Binder interface of the video encoder process: set up the encoder, share the capture's hardware
 * buffer, then pass each frame's texture, size, rotation, timestamps and fence.
 */
public interface IGLEncodeService extends IInterface {
    void init(String captureConfig, String outputPath, boolean gameScene, String settingsJson,
              IEncoderCallback callback, ISubProcessMonitor monitor) throws RemoteException;

    void bindHardwareBuffer(HardwareBuffer buffer) throws RemoteException;

    void onCaptureStart(int eglVersion, int width, int height, int rotation, int flags) throws RemoteException;

    long onCaptureRecv(int textureId, int width, int height, int rotation, long timestampNs, long renderTimeNs,
                       ParcelFileDescriptor fence) throws RemoteException;

    void onCaptureStop() throws RemoteException;

    boolean isRecording() throws RemoteException;

    void handleCaptureEvent(UlienCaptureEvent event) throws RemoteException;

    void handleCaptureError(UlienCaptureError error) throws RemoteException;

    abstract class Stub extends Binder implements IGLEncodeService {
        private static final String DESCRIPTOR = "com.bytedance.ttgame.record.video.IGLEncodeService";
        /**
         * Eight contiguous codes, 1 through 8. The range check in onTransact and its default case
         * both depend on this order, so a new call goes at the end.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_bindHardwareBuffer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCaptureStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCaptureRecv = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCaptureStop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isRecording = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_handleCaptureEvent = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_handleCaptureError = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Lets queryLocalInterface return this Stub to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGLEncodeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGLEncodeService ? (IGLEncodeService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Anything outside 1..8 falls through to Binder. Inside the range, code 8 is the only
            // value left for the default case.
            if (code < TRANSACTION_init || code > TRANSACTION_handleCaptureError) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_init:
                    // Java evaluates arguments left to right, so these reads follow the Proxy's
                    // writes: two strings, the boolean as an int (nonzero is true), the settings
                    // string, then the callback and monitor binders, either of which may come back
                    // null.
                    init(data.readString(), data.readString(), data.readInt() != 0, data.readString(),
                            IEncoderCallback.Stub.asInterface(data.readStrongBinder()),
                            ISubProcessMonitor.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_bindHardwareBuffer:
                    // A leading 0 means the Proxy sent no buffer, and null is passed on; 1 means a
                    // HardwareBuffer follows.
                    bindHardwareBuffer(data.readInt() != 0 ? HardwareBuffer.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_onCaptureStart:
                    onCaptureStart(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_onCaptureRecv: {
                    // Reads the four ints, the two longs and the optional fence in Proxy order,
                    // and writes the returned long after the exception header, where the Proxy
                    // reads it.
                    long result = onCaptureRecv(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readLong(), data.readLong(),
                            data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeLong(result);
                    break;
                }
                case TRANSACTION_onCaptureStop:
                    onCaptureStop();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isRecording: {
                    boolean result = isRecording();
                    reply.writeNoException();
                    // A boolean travels as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_handleCaptureEvent:
                    handleCaptureEvent(UlienCaptureEvent.CREATOR.createFromParcel(data));
                    reply.writeNoException();
                    break;
                default:
                    // The event and the error are read without a presence flag, matching the
                    // Proxy, which always writes the object.
                    handleCaptureError(UlienCaptureError.CREATOR.createFromParcel(data));
                    reply.writeNoException();
            }
            return true;
        }

        private static class Proxy implements IGLEncodeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init(String captureConfig, String outputPath, boolean gameScene, String settingsJson,
                             IEncoderCallback callback, ISubProcessMonitor monitor) throws RemoteException {
                // start() returns a Parcel that already holds the token, and send() recycles it.
                // The returned reply is recycled here because init has no return value.
                Parcel data = start();
                data.writeString(captureConfig);
                data.writeString(outputPath);
                data.writeInt(gameScene ? 1 : 0);
                data.writeString(settingsJson);
                // A null listener is sent as a null binder, which asInterface on the other side
                // turns back into null.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeStrongBinder(monitor == null ? null : monitor.asBinder());
                send(TRANSACTION_init, data).recycle();
            }

            @Override
            public void bindHardwareBuffer(HardwareBuffer buffer) throws RemoteException {
                Parcel data = start();
                writeOptional(data, buffer);
                send(TRANSACTION_bindHardwareBuffer, data).recycle();
            }

            @Override
            public void onCaptureStart(int eglVersion, int width, int height, int rotation, int flags) throws RemoteException {
                Parcel data = start();
                data.writeInt(eglVersion);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(rotation);
                data.writeInt(flags);
                send(TRANSACTION_onCaptureStart, data).recycle();
            }

            @Override
            public long onCaptureRecv(int textureId, int width, int height, int rotation, long timestampNs,
                                      long renderTimeNs, ParcelFileDescriptor fence) throws RemoteException {
                Parcel data = start();
                data.writeInt(textureId);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(rotation);
                data.writeLong(timestampNs);
                data.writeLong(renderTimeNs);
                // The fence goes last, with its presence flag, so onTransact can read it after the
                // two longs.
                writeOptional(data, fence);
                Parcel reply = send(TRANSACTION_onCaptureRecv, data);
                // The long sits right after the exception header that send() already consumed, so
                // it is read before the reply is recycled.
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public void onCaptureStop() throws RemoteException {
                send(TRANSACTION_onCaptureStop, start()).recycle();
            }

            @Override
            public boolean isRecording() throws RemoteException {
                Parcel reply = send(TRANSACTION_isRecording, start());
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void handleCaptureEvent(UlienCaptureEvent event) throws RemoteException {
                Parcel data = start();
                // event must be non-null: it is written with no presence flag, and the other side
                // always reads one.
                event.writeToParcel(data, 0);
                send(TRANSACTION_handleCaptureEvent, data).recycle();
            }

            @Override
            public void handleCaptureError(UlienCaptureError error) throws RemoteException {
                Parcel data = start();
                error.writeToParcel(data, 0);
                send(TRANSACTION_handleCaptureError, data).recycle();
            }

            /**
             * Writes 1 then the object, or 0 alone, which is the form onTransact expects for the
             * buffer and the fence.
             */
            private static void writeOptional(Parcel data, android.os.Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and returns the reply, positioned after the exception header. */
            private Parcel send(int transaction, Parcel data) throws RemoteException {
                // The caller owns the returned reply and must recycle it. On a failure in transact
                // or readException, the reply is recycled here and the exception rethrown. data is
                // recycled in every case, so callers never touch it after this call.
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes the call blocking: it returns only after the encoder process's
                    // method has finished or failed.
                    remote.transact(transaction, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
