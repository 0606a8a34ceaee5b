/* Stand-in for the scanner service interface (vendor AIDL, descriptor com.sunmi.scanner.IScanInterface; not served by any registry). */
package scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The barcode scanner service. Decoded codes are broadcast with action
 * com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED, extra "data". {@link ScannerServiceStandIn} does the work here.
 */
public interface ScanInterface extends IInterface {

    void startScan() throws RemoteException;

    void stopScan() throws RemoteException;

    int getScannerId() throws RemoteException;

    /**
     * Unlike a Stub generated by AIDL, this one has no static asInterface, so a caller wraps a
     * remote binder in Proxy directly, and Proxy is public here, where AIDL generates it as a
     * private class.
     */
    abstract class Stub extends Binder implements ScanInterface {

        static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";
        static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getScannerId = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_startScan:
                    data.enforceInterface(DESCRIPTOR);
                    startScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopScan:
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getScannerId:
                    data.enforceInterface(DESCRIPTOR);
                    int id = getScannerId();
                    reply.writeNoException();
                    reply.writeInt(id);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a scanner service in another process through its binder. */
        public static class Proxy implements ScanInterface {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private int call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return code == TRANSACTION_getScannerId ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startScan() throws RemoteException {
                call(TRANSACTION_startScan);
            }

            @Override
            public void stopScan() throws RemoteException {
                call(TRANSACTION_stopScan);
            }

            @Override
            public int getScannerId() throws RemoteException {
                return call(TRANSACTION_getScannerId);
            }
        }
    }
}
