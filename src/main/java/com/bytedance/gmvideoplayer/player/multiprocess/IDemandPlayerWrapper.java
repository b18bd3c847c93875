/*
 * Exposes one on-demand player across processes: a client fetches the player's behaviour
 * interface, hands it a drawing Surface, pulls the current frame as a Bitmap, forces a redraw and
 * releases it. The Stub and Proxy pair follows the same scheme as the behaviour interface: the
 * Proxy writes the token and arguments and sends a blocking numbered transaction, and the Stub
 * checks the token, dispatches and writes an exception header before the result. Surface and
 * Bitmap cross as parcelables preceded by a 1 or 0 presence flag, while the behaviour object
 * crosses as a binder, so calls on it go back into the serving process.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Binder interface of an on-demand player in the player process.
 */
public interface IDemandPlayerWrapper extends IInterface {
    /**
     * Returns the control interface as a binder-backed object; across processes the caller gets a
     * Proxy whose calls reach the serving player.
     */
    IDemandPlayerBehaviourWrapper getBehaviour() throws RemoteException;

    void setSurface(Surface surface) throws RemoteException;

    Bitmap getFrame() throws RemoteException;

    void forceDraw() throws RemoteException;

    void release() throws RemoteException;

    abstract class Stub extends Binder implements IDemandPlayerWrapper {
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerWrapper";
        /**
         * Numbered from FIRST_CALL_TRANSACTION in declaration order and shared by Proxy and Stub;
         * the peer process must use the same mapping, so reordering entries misroutes calls.
         */
        static final int TRANSACTION_getBehaviour = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getFrame = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_forceDraw = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Lets queryLocalInterface in the same process return this object, so asInterface
            // returns it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IDemandPlayerWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, so this is null and a new
            // Proxy is returned.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDemandPlayerWrapper) {
                return (IDemandPlayerWrapper) local;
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
                // Executes on a binder thread of the serving process, so getBehaviour and the
                // others may run concurrently.
                case TRANSACTION_getBehaviour: {
                    data.enforceInterface(DESCRIPTOR);
                    IDemandPlayerBehaviourWrapper result = getBehaviour();
                    reply.writeNoException();
                    // The behaviour object goes back as a binder rather than by value; a null
                    // result becomes a null binder, which the Proxy turns back into null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_setSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Proxy writes 1 then the Surface, or just 0 for null, so a 0 here means
                    // setSurface receives null.
                    Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    setSurface(surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap result = getFrame();
                    reply.writeNoException();
                    // The presence flag goes first so the Proxy knows whether a Bitmap follows;
                    // the caller gets a new Bitmap built by Bitmap.CREATOR from the parcel, not
                    // the serving side's object.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case TRANSACTION_forceDraw: {
                    data.enforceInterface(DESCRIPTOR);
                    forceDraw();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unlisted codes fall through to Binder.onTransact, which returns false for codes it
            // does not handle.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDemandPlayerWrapper {
            /**
             * Binder of the serving player; all calls go through it and asBinder exposes it.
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
            public IDemandPlayerBehaviourWrapper getBehaviour() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous two-way call with flags 0; the thread waits for the reply.
                    remote.transact(TRANSACTION_getBehaviour, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped by the behaviour Stub's asInterface, giving
                    // null for null, the local object in the same process, or a Proxy otherwise.
                    return IDemandPlayerBehaviourWrapper.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSurface(Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag first, then the Surface's own parcel form, matching the order the Stub
                    // reads.
                    if (surface != null) { data.writeInt(1); surface.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(TRANSACTION_setSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap getFrame() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getFrame, data, reply, 0);
                    reply.readException();
                    // Reads the flag written by the Stub and rebuilds the Bitmap only when it is
                    // nonzero.
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forceDraw() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_forceDraw, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the serving side has run release and replied; readException
                    // then surfaces any exception it recorded.
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
