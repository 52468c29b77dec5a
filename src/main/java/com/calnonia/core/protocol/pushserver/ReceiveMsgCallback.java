/*
 * Carries two calls from the push service to the app process: onMessage with an id and a text, and
 * onMessageArray with an id, a list of texts and a label. asInterface returns the Stub itself when
 * the binder is in the same process; otherwise it returns a Proxy that writes the arguments into a
 * Parcel in a fixed order and sends them under a transaction code. The Stub's onTransact reads the
 * arguments back in that same order and calls the method. The Stub forwards onMessageArray to
 * onMessages, so a receiver implements onMessage and onMessages.
 */
package com.calnonia.core.protocol.pushserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback of the app process, called by the push service (in its own process) with the
 * messages it received: one message, or a batch with a label. Written in the form aidl gives.
 */
public interface ReceiveMsgCallback extends IInterface {

    void onMessage(String msgId, String msg) throws RemoteException;

    void onMessageArray(String msgId, List<String> msgs, String sendFromReq) throws RemoteException;

    abstract class Stub extends Binder implements ReceiveMsgCallback {
        /**
         * The Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string or every call fails.
         */
        private static final String DESCRIPTOR = "com.calnonia.core.protocol.pushserver.ReceiveMsgCallback";
        /**
         * The Proxy and the Stub must agree on these codes; renumbering them breaks callers built
         * with the old numbers.
         */
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onMessageArray = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return this object, which
            // is how asInterface avoids a Proxy within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ReceiveMsgCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process yields the Stub, so calls become direct Java calls with
            // no Parcel; any other binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ReceiveMsgCallback) {
                return (ReceiveMsgCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** A batch of messages; the receiving side implements this name. */
        public abstract void onMessages(String msgId, List<String> msgs, String sendFromReq) throws RemoteException;

        @Override
        public void onMessageArray(String msgId, List<String> msgs, String sendFromReq) throws RemoteException {
            // Both direct calls and calls arriving by transaction go through this method, so both
            // reach the subclass's onMessages.
            onMessages(msgId, msgs, sendFromReq);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMessage:
                    // enforceInterface throws a SecurityException when the token does not match
                    // the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so msgId is read before msg,
                    // matching the order in Proxy.onMessage.
                    onMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onMessageArray: {
                    data.enforceInterface(DESCRIPTOR);
                    String msgId = data.readString();
                    // createStringArrayList reads what writeStringList wrote, so a null list sent
                    // by the Proxy arrives here as null.
                    ArrayList<String> msgs = data.createStringArrayList();
                    String label = data.readString();
                    onMessageArray(msgId, msgs, label);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ReceiveMsgCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessage(String msgId, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msgId);
                    data.writeString(msg);
                    // Flags 0 make the call synchronous: the calling thread blocks until the other
                    // process has run the method and replied.
                    remote.transact(TRANSACTION_onMessage, data, reply, 0);
                    // readException rethrows an exception that the other side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // The finally block returns both Parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageArray(String msgId, List<String> msgs, String sendFromReq) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msgId);
                    // The list sits between the id and the label, and onTransact must read the
                    // three values in this same order.
                    data.writeStringList(msgs);
                    data.writeString(sendFromReq);
                    remote.transact(TRANSACTION_onMessageArray, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
