/*
 * Defines a Binder IPC contract with one call, onPlayerStateChanged(state, subState, msg), that
 * reports player state across processes. On the receiving side, Stub unpacks transaction code 1
 * from the Parcel and calls the local implementation. On the calling side, Proxy packs the
 * interface token and arguments and calls transact with flags 0, so it blocks until the reply
 * comes back. asInterface hands back the local object when the binder lives in this process and
 * wraps it in a Proxy otherwise. When transact returns false, calls go to a process-wide default
 * set once through setDefaultImpl, and Default is an implementation that does nothing.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for delivering player state changes.
 */
public interface IPlayerStateListenerWrapper extends IInterface {
    public static abstract class Stub extends Binder implements IPlayerStateListenerWrapper {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper";
        /**
         * Proxy writes this code and onTransact matches on it, so both ends must use the same
         * value.
         */
        static final int TRANSACTION_onPlayerStateChanged = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object directly when caller and stub share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerStateListenerWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterfaceTmp = binder.queryLocalInterface(DESCRIPTOR);
                // A non-null local result means the binder is this process's own Stub, so calls
                // skip marshalling; any other binder gets a Proxy, and a null binder gives null.
                return (IPlayerStateListenerWrapper) (iInterfaceTmp != null && iInterfaceTmp instanceof IPlayerStateListenerWrapper ? (IPlayerStateListenerWrapper) iInterfaceTmp : new Stub.Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlayerStateChanged:
                    // Checks the token written by writeInterfaceToken in Proxy and throws
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match the write order in Proxy: two ints, then the string.
                    onPlayerStateChanged(data.readInt(), data.readInt(), data.readString());
                    // Gives Proxy's readException a reply with no error in it.
                    reply.writeNoException();
                    return true;
            }
            // Codes not handled here go to Binder's default handling, which returns false for
            // unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPlayerStateListenerWrapper {

            /**
             * Static, so one default serves every Proxy in the process.
             */
            public static IPlayerStateListenerWrapper sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPlayerStateChanged(int state, int subState, String msg) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(state);
                        data.writeInt(subState);
                        data.writeString(msg);
                        // transact returns false when the remote did not handle the code; the call
                        // then goes to the default implementation if one is set, otherwise
                        // readException runs as usual.
                        if (!mRemote.transact(TRANSACTION_onPlayerStateChanged, data, reply, 0) && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onPlayerStateChanged(state, subState, msg);
                            return;
                        }
                        // Rethrows any exception that the remote side wrote into the reply.
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // The interface method declares no checked exceptions, so RemoteException
                    // reaches callers undeclared.
                    throw sneakyThrow(e);
                }
            }

            public String getInterfaceDescriptor() {
                return "com.bytedance.gmvideoplayer.player.multiprocess.IPlayerStateListenerWrapper";
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so the exception passes through unchanged
                // and nothing is actually returned.
                throw (T) thrown;
            }
        }

        /**
         * Only the first non-null value is stored; later calls return false and leave it in place.
         */
        public static boolean setDefaultImpl(IPlayerStateListenerWrapper iPlayerStateListenerWrapper) {
            if (Stub.Proxy.sDefaultImpl == null && iPlayerStateListenerWrapper != null) {
                Stub.Proxy.sDefaultImpl = iPlayerStateListenerWrapper;
                return true;
            } else {
                return false;
            }
        }

        public static IPlayerStateListenerWrapper getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void onPlayerStateChanged(int state, int subState, String msg);

    /**
     * Because asBinder returns null, this implementation has no binder behind it.
     */
    class Default implements IPlayerStateListenerWrapper {
        @Override
        public void onPlayerStateChanged(int state, int subState, String msg) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
