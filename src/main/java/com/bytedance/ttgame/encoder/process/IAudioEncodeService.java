/*
 * Carries the encoder service's calls across a Binder. On the client side, Proxy writes each
 * call's arguments into a Parcel after the interface token and waits on transact. On the service
 * side, Stub checks the token, reads the arguments back in the same order and calls its own
 * implementation. The write order in each Proxy method and the read order in the matching
 * onTransact case must stay identical, or the service reads wrong values.
 */
package com.bytedance.ttgame.encoder.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.bytedance.ttgame.encoder.aac.AacEncoderConfig;
import com.bytedance.ttgame.encoder.common.IEncoderCallback;
import com.bytedance.ttgame.encoder.pcm.PcmTrackConfig;

/**
 * Binder interface of {@link AudioEncodeService}: the client prepares an AAC or PCM encoder over a
 * shared-memory buffer, then passes each frame's metadata and the tracks' state changes.
 */
public interface IAudioEncodeService extends IInterface {
    /**
     * Sent as the config parcelable, then the shared memory, then the callback's binder; a null
     * callback goes over as a null binder.
     */
    void prepareAsAACEncoder(AacEncoderConfig config, SharedMemory buffer, IEncoderCallback callback)
            throws RemoteException;

    /**
     * Uses the same parcel layout as the AAC call; only the config type differs, and both go
     * through Proxy.prepare.
     */
    void prepareAsPCMEncoder(PcmTrackConfig config, SharedMemory buffer, IEncoderCallback callback)
            throws RemoteException;

    /**
     * The parcel layout is fixed: two longs, five ints, then one long, in parameter order.
     */
    void notifyHandleData(long extra, long timestamp, int sampleCount, int channelCount, int bytesPerSample,
                          int frameCount, int flags, long presentationTimeUs) throws RemoteException;

    /**
     * The message is written with writeString, so a null message is carried as null.
     */
    void notifyStateChanged(int state, int code, String message) throws RemoteException;

    /**
     * Sent as the int 1 or 0; the Stub treats any nonzero value as true.
     */
    void stop(boolean finished) throws RemoteException;

    abstract class Stub extends Binder implements IAudioEncodeService {
        /**
         * Written first by every Proxy call and checked by enforceInterface before any argument is
         * read; it is also the key that queryLocalInterface matches.
         */
        private static final String DESCRIPTOR = "com.bytedance.ttgame.encoder.process.IAudioEncodeService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact's range check
         * assumes TRANSACTION_stop is the highest.
         */
        static final int TRANSACTION_prepareAsAACEncoder = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_prepareAsPCMEncoder = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyHandleData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyStateChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process gets it
            // back from queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process, the Stub itself comes back, so calls are
         * plain Java calls with no parcelling; otherwise a Proxy wraps the remote binder.
         */
        public static IAudioEncodeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAudioEncodeService ? (IAudioEncodeService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the range go to Binder's own handling, which covers the system's
            // built-in transactions.
            if (code < TRANSACTION_prepareAsAACEncoder || code > TRANSACTION_stop) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose token differs from the descriptor makes this call throw, so no
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_prepareAsAACEncoder:
                    prepareAsAACEncoder(AacEncoderConfig.CREATOR.createFromParcel(data),
                            SharedMemory.CREATOR.createFromParcel(data),
                            IEncoderCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_prepareAsPCMEncoder:
                    prepareAsPCMEncoder(PcmTrackConfig.CREATOR.createFromParcel(data),
                            SharedMemory.CREATOR.createFromParcel(data),
                            IEncoderCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_notifyHandleData:
                    // Java evaluates arguments left to right, so these reads follow the Proxy's
                    // write order exactly.
                    notifyHandleData(data.readLong(), data.readLong(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readLong());
                    break;
                case TRANSACTION_notifyStateChanged:
                    notifyStateChanged(data.readInt(), data.readInt(), data.readString());
                    break;
                // Only TRANSACTION_stop can reach this branch, because the range check has already
                // filtered every other code.
                default:
                    stop(data.readInt() != 0);
            }
            // Tells the Proxy's readException that the call returned normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IAudioEncodeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void prepareAsAACEncoder(AacEncoderConfig config, SharedMemory buffer, IEncoderCallback callback)
                    throws RemoteException {
                prepare(TRANSACTION_prepareAsAACEncoder, config, buffer, callback);
            }

            @Override
            public void prepareAsPCMEncoder(PcmTrackConfig config, SharedMemory buffer, IEncoderCallback callback)
                    throws RemoteException {
                prepare(TRANSACTION_prepareAsPCMEncoder, config, buffer, callback);
            }

            /**
             * Config and buffer are written with no presence marker, so both must be non-null: a
             * null one throws a NullPointerException here before the transaction is sent.
             */
            private void prepare(int transaction, Parcelable config, SharedMemory buffer, IEncoderCallback callback)
                    throws RemoteException {
                Parcel data = start();
                config.writeToParcel(data, 0);
                buffer.writeToParcel(data, 0);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                send(transaction, data);
            }

            @Override
            public void notifyHandleData(long extra, long timestamp, int sampleCount, int channelCount,
                                         int bytesPerSample, int frameCount, int flags, long presentationTimeUs)
                    throws RemoteException {
                Parcel data = start();
                data.writeLong(extra);
                data.writeLong(timestamp);
                data.writeInt(sampleCount);
                data.writeInt(channelCount);
                data.writeInt(bytesPerSample);
                data.writeInt(frameCount);
                data.writeInt(flags);
                data.writeLong(presentationTimeUs);
                send(TRANSACTION_notifyHandleData, data);
            }

            @Override
            public void notifyStateChanged(int state, int code, String message) throws RemoteException {
                Parcel data = start();
                data.writeInt(state);
                data.writeInt(code);
                data.writeString(message);
                send(TRANSACTION_notifyStateChanged, data);
            }

            @Override
            public void stop(boolean finished) throws RemoteException {
                Parcel data = start();
                data.writeInt(finished ? 1 : 0);
                send(TRANSACTION_stop, data);
            }

            private static Parcel start() {
                // Takes a parcel from the pool; send recycles it after the transaction.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Flags of 0 make the transaction synchronous, so it blocks until the service returns.
             * readException rethrows any exception the service wrote into the reply. The finally
             * block recycles both parcels even on failure, so callers must not touch data after
             * send.
             */
            private void send(int transaction, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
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
