/*
 * Carries playback commands and queries for one on-demand player across a process boundary over
 * Android Binder. A caller turns an IBinder into this interface with Stub.asInterface and, when
 * the binder belongs to another process, gets a Proxy. The Proxy writes an interface token and the
 * arguments into a Parcel, sends a numbered transaction and unpacks the reply. On the serving side
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the concrete
 * method of a Stub subclass, then writes an exception header followed by any result. Listener and
 * data-source arguments travel as binders, so the serving process calls back into the caller's
 * process through them.
 */
package com.bytedance.gmvideoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an on-demand player's controls in the player process: the common ones plus data, loop, seek, speed and timing.
 */
public interface IDemandPlayerBehaviourWrapper extends IInterface {
    void setUrl(String url) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void release() throws RemoteException;

    /**
     * The listener crosses as its binder, so the serving process receives a proxy and each state
     * callback is another Binder call back into the registering process; a null listener arrives
     * as null.
     */
    void addPlayerStateListener(IPlayerStateListenerWrapper listener) throws RemoteException;

    void removePlayerStateListener(IPlayerStateListenerWrapper listener) throws RemoteException;

    /**
     * Only the data source's binder is sent here, not its bytes; the serving process later pulls
     * content by calling getSize and readAt on it across the process boundary.
     */
    void setData(IInterprocessDataSource dataSource) throws RemoteException;

    void setLoop(boolean loop) throws RemoteException;

    /**
     * The position is sent as a raw double named seconds, and speed below likewise; neither side
     * of this transport checks the range, so any limits are up to the implementation.
     */
    void seekTo(double seconds) throws RemoteException;

    void setSpeed(double speed) throws RemoteException;

    double getDuration() throws RemoteException;

    double getTime() throws RemoteException;

    abstract class Stub extends Binder implements IDemandPlayerBehaviourWrapper {
        /**
         * Written first into every request and checked by enforceInterface on arrival, and also
         * the answer to INTERFACE_TRANSACTION, so both processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.bytedance.gmvideoplayer.player.multiprocess.IDemandPlayerBehaviourWrapper";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, e.g. play is
         * FIRST_CALL_TRANSACTION + 1 and getTime + 13. Proxy and Stub share these constants, and
         * the peer process must map each number to the same method, so inserting or reordering
         * entries sends calls to the wrong case.
         */
        static final int TRANSACTION_setUrl = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addPlayerStateListener = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_removePlayerStateListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setData = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setLoop = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setSpeed = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getTime = IBinder.FIRST_CALL_TRANSACTION + 13;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in the
            // same process return it, so asInterface can skip the Proxy and calls become direct
            // Java calls.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy; null for null. */
        public static IDemandPlayerBehaviourWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Gives the attached object only for a binder living in this process with a matching
            // descriptor; a binder from another process yields null and falls through to the
            // Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDemandPlayerBehaviourWrapper) {
                return (IDemandPlayerBehaviourWrapper) local;
            }
            // A new Proxy is built on every call; none is cached, so two lookups of the same
            // remote binder give different Java objects.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // A stub is its own binder, so writeStrongBinder on this value sends this object and
            // the receiving side can call back into it.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Runs on a binder thread of the serving process, so the concrete methods can be
            // entered concurrently with other threads. Each case reads arguments in exactly the
            // order the Proxy wrote them and writes writeNoException before any result, because
            // the Proxy calls readException first and then reads the payload from the same
            // position.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query without enforceInterface, since that request
                    // carries no token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setUrl: {
                    // Reads the token the Proxy wrote with writeInterfaceToken and throws
                    // SecurityException if it differs from DESCRIPTOR, so a parcel meant for
                    // another interface never reaches setUrl.
                    data.enforceInterface(DESCRIPTOR);
                    // A null url written by the Proxy comes back as null here and is passed to
                    // setUrl unchanged.
                    String url = data.readString();
                    setUrl(url);
                    // Only reached if setUrl returns normally; if it throws, this header is never
                    // written here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPlaying();
                    reply.writeNoException();
                    // The boolean crosses as an int, true as 1 and false as 0; the Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPlayerStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface wraps the incoming binder as a Proxy for a listener in another
                    // process, or returns the listener itself if it lives here; a null binder
                    // gives null, which is passed on as is.
                    IPlayerStateListenerWrapper listener = IPlayerStateListenerWrapper.Stub.asInterface(data.readStrongBinder());
                    addPlayerStateListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePlayerStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Because each call builds a new Proxy, the listener received here is not the
                    // same Java object that addPlayerStateListener got for a listener in another
                    // process, even when both wrap the same binder.
                    IPlayerStateListenerWrapper listener = IPlayerStateListenerWrapper.Stub.asInterface(data.readStrongBinder());
                    removePlayerStateListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setData: {
                    data.enforceInterface(DESCRIPTOR);
                    // The data source arrives as a binder and is wrapped the same way; a null
                    // binder reaches setData as null.
                    IInterprocessDataSource dataSource = IInterprocessDataSource.Stub.asInterface(data.readStrongBinder());
                    setData(dataSource);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLoop: {
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the Proxy's 1 or 0 encoding; any nonzero int counts as true.
                    boolean loop = data.readInt() != 0;
                    setLoop(loop);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(DESCRIPTOR);
                    double seconds = data.readDouble();
                    seekTo(seconds);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    double speed = data.readDouble();
                    setSpeed(speed);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    double result = getDuration();
                    reply.writeNoException();
                    // The duration follows the exception header as a double, matching readDouble
                    // in the Proxy.
                    reply.writeDouble(result);
                    return true;
                }
                case TRANSACTION_getTime: {
                    data.enforceInterface(DESCRIPTOR);
                    double result = getTime();
                    reply.writeNoException();
                    reply.writeDouble(result);
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the framework's own
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface: each method makes one synchronous round trip through
         * remote and returns only after the serving process has replied.
         */
        private static class Proxy implements IDemandPlayerBehaviourWrapper {
            /**
             * The serving object's binder; every call is sent through it, and asBinder returns it
             * so the Proxy can be handed on to other Binder calls.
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
            public void setUrl(String url) throws RemoteException {
                // Both parcels come from the framework pool and are returned in finally, so they
                // are recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // Flags of 0 make a two-way call, so this thread blocks until the serving
                    // process has run setUrl and replied.
                    remote.transact(TRANSACTION_setUrl, data, reply, 0);
                    // Rethrows an exception recorded by the serving side; it must run before any
                    // result is read because the exception header comes first in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isPlaying, data, reply, 0);
                    reply.readException();
                    // The reply holds 1 or 0 after the header, so any nonzero int is read as true.
                    return reply.readInt() != 0;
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
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addPlayerStateListener(IPlayerStateListenerWrapper listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder and reaches the serving side as
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addPlayerStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removePlayerStateListener(IPlayerStateListenerWrapper listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_removePlayerStateListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setData(IInterprocessDataSource dataSource) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder goes into the parcel; the data source stays in this process
                    // and answers later reads from the other side.
                    data.writeStrongBinder(dataSource != null ? dataSource.asBinder() : null);
                    remote.transact(TRANSACTION_setData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLoop(boolean loop) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the int the Stub reads back.
                    data.writeInt(loop ? 1 : 0);
                    remote.transact(TRANSACTION_setLoop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo(double seconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a raw double with no conversion; the Stub reads it back with
                    // readDouble.
                    data.writeDouble(seconds);
                    remote.transact(TRANSACTION_seekTo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpeed(double speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeDouble(speed);
                    remote.transact(TRANSACTION_setSpeed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public double getDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDuration, data, reply, 0);
                    reply.readException();
                    // The double written after the header by the Stub; reading it before
                    // readException would misread the reply.
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public double getTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTime, data, reply, 0);
                    reply.readException();
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
