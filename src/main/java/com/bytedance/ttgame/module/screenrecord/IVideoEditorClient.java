/*
 * Defines a Binder IPC callback through which one process reports an editing result (a JSON
 * string, an int code and a message) and progress as a float to another. Stub is the receiving
 * side, and asInterface returns the local object when the binder lives in the same process,
 * otherwise wrapping it in Proxy. Proxy writes each call's arguments into a Parcel under the
 * interface token and sends them with a transaction code. Stub.onTransact checks the token, reads
 * the arguments back and dispatches to onResult or onProgress, so the write and read order must
 * stay identical on both sides.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.os.RemoteException;

public interface IVideoEditorClient extends android.os.IInterface {
    /**
     * Proxy writes this string as the interface token and onTransact enforces it, so both
     * processes must use the same value or their calls are rejected.
     */
    String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IVideoEditorClient";

    /**
     * Default implementation for IVideoEditorClient.
     */
    public static class Default implements com.bytedance.ttgame.module.screenrecord.IVideoEditorClient {
        @Override
        public void onResult(String json, int code, String message) throws android.os.RemoteException {
        }

        @Override
        public void onProgress(float progress) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Returning no binder means a Default instance cannot be sent to another process; its
            // callbacks do nothing.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.bytedance.ttgame.module.screenrecord.IVideoEditorClient {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // hand it back directly to same-process callers instead of building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bytedance.ttgame.module.screenrecord.IVideoEditorClient interface,
         * generating a proxy if needed.
         */
        public static com.bytedance.ttgame.module.screenrecord.IVideoEditorClient asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit of the right type is used as is, so same-process calls skip parceling
            // entirely.
            if (((iin != null) && (iin instanceof com.bytedance.ttgame.module.screenrecord.IVideoEditorClient))) {
                return ((com.bytedance.ttgame.module.screenrecord.IVideoEditorClient) iin);
            }
            // Otherwise the binder belongs to another process and each call is marshalled through
            // Proxy.
            return new com.bytedance.ttgame.module.screenrecord.IVideoEditorClient.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only codes in the user call range carry an interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one and would fail the check.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                // Arguments are read as string, int, string, matching the write order in
                // Proxy.onResult; changing either side alone would misread the parcel.
                case TRANSACTION_onResult: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.onResult(_arg0, _arg1, _arg2);
                    // Marks the reply as successful, so readException on the calling side returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    float _arg0;
                    _arg0 = data.readFloat();
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder, which serves its own system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Holds the remote binder and turns each interface call into a synchronous transaction on
         * it.
         */
        private static class Proxy implements com.bytedance.ttgame.module.screenrecord.IVideoEditorClient {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(java.lang.String json, int code, java.lang.String message) throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, whether or
                // not the transaction throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    _data.writeInt(code);
                    _data.writeString(message);
                    // Flags 0 makes the call block until the other process replies; readException
                    // then rethrows any exception the remote side recorded in the reply.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(float progress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(progress);
                    mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in method order, so both sides must agree
         * and inserting a method shifts every later code.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void onResult(String json, int code, String message) throws RemoteException;

    public void onProgress(float progress) throws RemoteException;
}
