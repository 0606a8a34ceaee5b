/* Stand-in for the M10 printer service's callback interface (vendor AIDL, not served by any registry). */
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress and result of a request to {@link IPrinterService}.
 */
public interface IPrinterCallback extends IInterface {

    void onComplete() throws RemoteException;

    void onException(int code, String msg) throws RemoteException;

    void onLength(long current, long total) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {

        static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterCallback";
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onException = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onLength = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local callback when it lives in this process, otherwise a proxy; null for null. */
        public static IPrinterCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterCallback) {
                return (IPrinterCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    break;
                case TRANSACTION_onException:
                    data.enforceInterface(DESCRIPTOR);
                    onException(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onLength:
                    data.enforceInterface(DESCRIPTOR);
                    onLength(data.readLong(), data.readLong());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IPrinterCallback {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onComplete() throws RemoteException {
                call(TRANSACTION_onComplete, request());
            }

            @Override
            public void onException(int code, String msg) throws RemoteException {
                Parcel data = request();
                data.writeInt(code);
                data.writeString(msg);
                call(TRANSACTION_onException, data);
            }

            @Override
            public void onLength(long current, long total) throws RemoteException {
                Parcel data = request();
                data.writeLong(current);
                data.writeLong(total);
                call(TRANSACTION_onLength, data);
            }
        }
    }
}
