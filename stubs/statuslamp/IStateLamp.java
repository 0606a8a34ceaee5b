/* Stand-in for the status lamp service interface (vendor AIDL; service package com.sunmi.statuslampmanager, action com.sunmi.statuslamp.service; not served by any registry). */
package statuslamp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The status lamp: lamps are named, lit, blinked and all turned off. {@link StateLampStandIn} does the work here.
 */
public interface IStateLamp extends IInterface {

    void turnOff() throws RemoteException;

    void lightOn(String lamp) throws RemoteException;

    void blink(int onMillis, int offMillis, String lamp) throws RemoteException;

    abstract class Stub extends Binder implements IStateLamp {

        static final String DESCRIPTOR = "statuslamp.IStateLamp";
        static final int TRANSACTION_turnOff = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_lightOn = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_blink = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service when it lives in this process, otherwise a proxy; null for null. */
        public static IStateLamp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStateLamp) {
                return (IStateLamp) local;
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
                case TRANSACTION_turnOff:
                    data.enforceInterface(DESCRIPTOR);
                    turnOff();
                    break;
                case TRANSACTION_lightOn:
                    data.enforceInterface(DESCRIPTOR);
                    lightOn(data.readString());
                    break;
                case TRANSACTION_blink:
                    data.enforceInterface(DESCRIPTOR);
                    blink(data.readInt(), data.readInt(), data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        static class Proxy implements IStateLamp {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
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
            public void turnOff() throws RemoteException {
                call(TRANSACTION_turnOff, request());
            }

            @Override
            public void lightOn(String lamp) throws RemoteException {
                Parcel data = request();
                data.writeString(lamp);
                call(TRANSACTION_lightOn, data);
            }

            @Override
            public void blink(int onMillis, int offMillis, String lamp) throws RemoteException {
                Parcel data = request();
                data.writeInt(onMillis);
                data.writeInt(offMillis);
                data.writeString(lamp);
                call(TRANSACTION_blink, data);
            }
        }
    }
}
