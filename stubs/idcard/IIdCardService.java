/* Stand-in for the ID card service interface (vendor AIDL; service package com.sunmi.idcardservice, action com.sunmi.idcard; not served by any registry). */
package idcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ID card service; its Mifare reader is {@link #getMifareService()}. {@link IdCardServiceStandIn} does the work here.
 */
public interface IIdCardService extends IInterface {

    ArgLogBuilder getMifareService() throws RemoteException;

    abstract class Stub extends Binder implements IIdCardService {

        static final String DESCRIPTOR = "idcard.IIdCardService";
        static final int TRANSACTION_getMifareService = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service when it lives in this process, otherwise a proxy; null for null. */
        public static IIdCardService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIdCardService) {
                return (IIdCardService) local;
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
                case TRANSACTION_getMifareService:
                    data.enforceInterface(DESCRIPTOR);
                    ArgLogBuilder mifare = getMifareService();
                    reply.writeNoException();
                    reply.writeStrongBinder(mifare != null ? mifare.asBinder() : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IIdCardService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ArgLogBuilder getMifareService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMifareService, data, reply, 0);
                    reply.readException();
                    return ArgLogBuilder.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
