/*
 * Defines the calls the app process makes into the push service over Binder, and the code that
 * carries them. A caller turns the service's IBinder into an IPushService with Stub.asInterface;
 * across processes it gets a Proxy that writes the interface token and arguments into a Parcel,
 * sends them under a transaction code and reads the reply. On the service side Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the method and writes the result
 * back, with booleans sent as 1 or 0. Stub routes five of the methods to abstract methods with
 * other names; the other three stay for the subclass to implement.
 */
package com.calnonia.core.protocol.pushserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The push service as the app process sees it: register the message callback, hand over the
 * phone maker's push id, connect and disconnect the long connection. Written in the form aidl
 * gives; the service side (PushMonitorImpl) implements the Stub's abstract methods.
 */
public interface IPushService extends IInterface {

    boolean registerCallback(ReceiveMsgCallback callback) throws RemoteException;

    boolean unregisterCallback(ReceiveMsgCallback callback) throws RemoteException;

    void saveRegId(String regId) throws RemoteException;

    String connectPush(String from) throws RemoteException;

    boolean disconnect(String from) throws RemoteException;

    boolean isPushConnected(String from) throws RemoteException;

    boolean isHeartbeatAlive(String from) throws RemoteException;

    /** The app came to the front: the service checks its connection at once. */
    void onAppWakeUp(String from) throws RemoteException;

    /**
     * Service-side base: it binds itself under DESCRIPTOR so same-process callers get it directly,
     * decodes incoming transactions in onTransact, and forwards five interface methods to the
     * abstract methods below.
     */
    abstract class Stub extends Binder implements IPushService {
        private static final String DESCRIPTOR = "com.calnonia.core.protocol.pushserver.IPushService";
        /**
         * Proxy and onTransact share these codes, so each method's number must match on both sides
         * of the call; they start at FIRST_CALL_TRANSACTION, inside the range Binder leaves for
         * user calls.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_saveRegId = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_connectPush = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isPushConnected = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isHeartbeatAlive = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onAppWakeUp = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * attachInterface lets queryLocalInterface find this object, which is what makes
         * asInterface skip the Proxy in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the Stub itself when the binder lives in this process; otherwise it wraps
            // the remote binder in a new Proxy on each call.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushService) {
                return (IPushService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // The service side implements these.

        public abstract boolean registerCallback2(ReceiveMsgCallback callback) throws RemoteException;

        public abstract boolean unregisterCallback2(ReceiveMsgCallback callback) throws RemoteException;

        public abstract void onThirdPartyRegId(String regId) throws RemoteException;

        public abstract String connectPushServer() throws RemoteException;

        public abstract boolean disconnectPushServer2(String from) throws RemoteException;

        /**
         * These five overrides only rename the call; a subclass implements the abstract
         * counterparts.
         */
        @Override
        public boolean registerCallback(ReceiveMsgCallback callback) throws RemoteException {
            return registerCallback2(callback);
        }

        @Override
        public boolean unregisterCallback(ReceiveMsgCallback callback) throws RemoteException {
            return unregisterCallback2(callback);
        }

        @Override
        public void saveRegId(String regId) throws RemoteException {
            onThirdPartyRegId(regId);
        }

        @Override
        public String connectPush(String from) throws RemoteException {
            // from is not passed on: connectPushServer takes no argument, so every caller's
            // request reaches the service the same way.
            return connectPushServer();
        }

        @Override
        public boolean disconnect(String from) throws RemoteException {
            return disconnectPushServer2(from);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in the order Proxy wrote them, writes the no-exception
            // header before any result, and returns true to mark the code as handled.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the platform's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback: {
                    // Throws SecurityException when the token written by Proxy.start does not
                    // match DESCRIPTOR, so calls meant for another interface are rejected.
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder from the caller is turned back into a callback object through
                    // ReceiveMsgCallback's own Stub before the call.
                    boolean result = registerCallback(ReceiveMsgCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; Proxy.readBoolean reads any non-zero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = unregisterCallback(ReceiveMsgCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_saveRegId:
                    data.enforceInterface(DESCRIPTOR);
                    // Void calls write only the no-exception header, which Proxy.call still reads.
                    saveRegId(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_connectPush: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = connectPush(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = disconnect(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPushConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPushConnected(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isHeartbeatAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isHeartbeatAlive(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onAppWakeUp:
                    data.enforceInterface(DESCRIPTOR);
                    onAppWakeUp(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which covers the platform's
                    // built-in codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side used across processes: each method writes the token and arguments, sends
         * them through call and decodes the reply.
         */
        private static class Proxy implements IPushService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends a blocking two-way transaction (flags 0) and returns the reply for the caller
             * to read and recycle; data is recycled in every case, and on RemoteException the
             * reply is recycled before rethrowing.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                    return reply;
                } catch (RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The interface token must come first so that enforceInterface on the service side
             * accepts the call.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Consumes and recycles the reply, so the caller must not touch it afterwards.
             */
            private static boolean readBoolean(Parcel reply) {
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public boolean registerCallback(ReceiveMsgCallback callback) throws RemoteException {
                Parcel data = start();
                // A null callback goes over as a null binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                return readBoolean(call(TRANSACTION_registerCallback, data));
            }

            @Override
            public boolean unregisterCallback(ReceiveMsgCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                return readBoolean(call(TRANSACTION_unregisterCallback, data));
            }

            @Override
            public void saveRegId(String regId) throws RemoteException {
                Parcel data = start();
                data.writeString(regId);
                // Nothing to read back, but call still surfaces a service-side exception before
                // the reply is recycled.
                call(TRANSACTION_saveRegId, data).recycle();
            }

            @Override
            public String connectPush(String from) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                Parcel reply = call(TRANSACTION_connectPush, data);
                // Read before recycling, since a recycled Parcel may be reused; the string may be
                // null if the service returned null.
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public boolean disconnect(String from) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                return readBoolean(call(TRANSACTION_disconnect, data));
            }

            @Override
            public boolean isPushConnected(String from) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                return readBoolean(call(TRANSACTION_isPushConnected, data));
            }

            @Override
            public boolean isHeartbeatAlive(String from) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                return readBoolean(call(TRANSACTION_isHeartbeatAlive, data));
            }

            @Override
            public void onAppWakeUp(String from) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                call(TRANSACTION_onAppWakeUp, data).recycle();
            }
        }
    }
}
