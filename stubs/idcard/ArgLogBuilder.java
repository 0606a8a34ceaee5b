/* Stand-in for the Mifare card interface of the ID card service (vendor AIDL; the code names it ArgLogBuilder; not served by any registry). */
package idcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Card commands of the ID card reader; each returns 0 on success. Arrays are filled in by the
 * reader (card type and serial, block data, values). {@link IdCardServiceStandIn} does the work here.
 */
public interface ArgLogBuilder extends IInterface {

    int rfCard(byte[] cardType, byte[] serial) throws RemoteException;

    int rfAuthEntication(int block, byte[] key) throws RemoteException;

    int rfRead(int block, byte[] data) throws RemoteException;

    int rfWrite(int block, byte[] data) throws RemoteException;

    int rfInitVal(int block, int value) throws RemoteException;

    int rfReadVal(int block, int[] value) throws RemoteException;

    int rfIncrement(int block, int value) throws RemoteException;

    int rfDecrement(int block, int value) throws RemoteException;

    int rfhalt() throws RemoteException;

    int readSBInfo(byte[] respCode, byte[] info) throws RemoteException;

    int readNAN(int mode, byte[] data, byte[] info, byte[] uid) throws RemoteException;

    int beep(int delay) throws RemoteException;

    int getEMID(byte[] cardSerial, byte[] emId) throws RemoteException;

    int getCPUCardState(byte[] state) throws RemoteException;

    /**
     * Every call travels as: int arguments, byte arrays, an optional int array; the reply carries
     * the result and the arrays as the reader left them.
     */
    abstract class Stub extends Binder implements ArgLogBuilder {

        static final String DESCRIPTOR = "idcard.ArgLogBuilder";
        private static final int METHODS = 14;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local reader when it lives in this process, otherwise a proxy; null for null. */
        public static ArgLogBuilder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ArgLogBuilder) {
                return (ArgLogBuilder) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int n = code - FIRST_CALL_TRANSACTION;
            if (n < 0 || n >= METHODS) {
                return super.onTransact(code, data, reply, flags);
            }
            // Arguments arrive as one int array, a count of byte arrays, the byte arrays and a
            // last int array. This layout belongs to this stub alone, because code generated by
            // AIDL writes each parameter in turn, so this binder pairs only with the Proxy below
            // and not with the vendor service's own proxy or stub.
            data.enforceInterface(DESCRIPTOR);
            int[] a = data.createIntArray();
            byte[][] b = new byte[data.readInt()][];
            for (int i = 0; i < b.length; i++) {
                b[i] = data.createByteArray();
            }
            int[] v = data.createIntArray();
            int result;
            switch (n) {
                case 0: result = rfCard(b[0], b[1]); break;
                case 1: result = rfAuthEntication(a[0], b[0]); break;
                case 2: result = rfRead(a[0], b[0]); break;
                case 3: result = rfWrite(a[0], b[0]); break;
                case 4: result = rfInitVal(a[0], a[1]); break;
                case 5: result = rfReadVal(a[0], v); break;
                case 6: result = rfIncrement(a[0], a[1]); break;
                case 7: result = rfDecrement(a[0], a[1]); break;
                case 8: result = rfhalt(); break;
                case 9: result = readSBInfo(b[0], b[1]); break;
                case 10: result = readNAN(a[0], b[0], b[1], b[2]); break;
                case 11: result = beep(a[0]); break;
                case 12: result = getEMID(b[0], b[1]); break;
                default: result = getCPUCardState(b[0]); break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            for (byte[] array : b) {
                reply.writeByteArray(array);
            }
            reply.writeIntArray(v);
            return true;
        }

        static class Proxy implements ArgLogBuilder {
            private static final byte[][] NONE = new byte[0][];
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private int call(int n, int[] args, byte[][] arrays, int[] values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(args);
                    data.writeInt(arrays.length);
                    for (byte[] array : arrays) {
                        data.writeByteArray(array);
                    }
                    data.writeIntArray(values);
                    mRemote.transact(FIRST_CALL_TRANSACTION + n, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    for (byte[] array : arrays) {
                        if (array != null) {
                            reply.readByteArray(array);
                        } else {
                            reply.createByteArray();
                        }
                    }
                    if (values != null) {
                        reply.readIntArray(values);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int rfCard(byte[] cardType, byte[] serial) throws RemoteException {
                return call(0, new int[0], new byte[][]{cardType, serial}, null);
            }

            @Override
            public int rfAuthEntication(int block, byte[] key) throws RemoteException {
                return call(1, new int[]{block}, new byte[][]{key}, null);
            }

            @Override
            public int rfRead(int block, byte[] data) throws RemoteException {
                return call(2, new int[]{block}, new byte[][]{data}, null);
            }

            @Override
            public int rfWrite(int block, byte[] data) throws RemoteException {
                return call(3, new int[]{block}, new byte[][]{data}, null);
            }

            @Override
            public int rfInitVal(int block, int value) throws RemoteException {
                return call(4, new int[]{block, value}, NONE, null);
            }

            @Override
            public int rfReadVal(int block, int[] value) throws RemoteException {
                return call(5, new int[]{block}, NONE, value);
            }

            @Override
            public int rfIncrement(int block, int value) throws RemoteException {
                return call(6, new int[]{block, value}, NONE, null);
            }

            @Override
            public int rfDecrement(int block, int value) throws RemoteException {
                return call(7, new int[]{block, value}, NONE, null);
            }

            @Override
            public int rfhalt() throws RemoteException {
                return call(8, new int[0], NONE, null);
            }

            @Override
            public int readSBInfo(byte[] respCode, byte[] info) throws RemoteException {
                return call(9, new int[0], new byte[][]{respCode, info}, null);
            }

            @Override
            public int readNAN(int mode, byte[] data, byte[] info, byte[] uid) throws RemoteException {
                return call(10, new int[]{mode}, new byte[][]{data, info, uid}, null);
            }

            @Override
            public int beep(int delay) throws RemoteException {
                return call(11, new int[]{delay}, NONE, null);
            }

            @Override
            public int getEMID(byte[] cardSerial, byte[] emId) throws RemoteException {
                return call(12, new int[0], new byte[][]{cardSerial, emId}, null);
            }

            @Override
            public int getCPUCardState(byte[] state) throws RemoteException {
                return call(13, new int[0], new byte[][]{state}, null);
            }
        }
    }
}
