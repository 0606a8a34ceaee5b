/* Stand-in for the M10 printer service interface (vendor AIDL, package com.xcheng.printerservice; not served by any registry). */
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The M10 printer service, bound with action com.xcheng.printerservice.IPrinterService.
 * {@link PrinterServiceStandIn} does the work here.
 */
public interface IPrinterService extends IInterface {

    String getBootloaderVersion() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    void printText(String text, IPrinterCallback callback) throws RemoteException;

    void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException;

    void printColumnsTextWithAttributes(String[] texts, List attributes, IPrinterCallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, boolean showText, IPrinterCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException;

    void printQRCode(String data, int height, int width, IPrinterCallback callback) throws RemoteException;

    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

    void printerInit(IPrinterCallback callback) throws RemoteException;

    void printerReset(IPrinterCallback callback) throws RemoteException;

    boolean printerPaper(IPrinterCallback callback) throws RemoteException;

    int printerTemperature(IPrinterCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

    void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException;

    void upgradePrinter() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no asInterface, so a bound binder is wrapped
     * with new Proxy(binder), which never hands back the local object of an in-process service.
     */
    abstract class Stub extends Binder implements IPrinterService {

        static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";
        /** Code of the first method; method n (in the order above) is TRANSACTION_CODE + n. */
        public static final int TRANSACTION_CODE = IBinder.FIRST_CALL_TRANSACTION;
        private static final int METHODS = 17;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static void writeBitmap(Parcel data, Bitmap bitmap) {
            if (bitmap == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                bitmap.writeToParcel(data, 0);
            }
        }

        private static Bitmap readBitmap(Parcel data) {
            return data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
        }

        private static IBinder binder(IPrinterCallback callback) {
            return callback != null ? callback.asBinder() : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int n = code - TRANSACTION_CODE;
            if (n < 0 || n >= METHODS) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            ClassLoader loader = getClass().getClassLoader();
            switch (n) {
                case 0: {
                    String version = getBootloaderVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                case 1: {
                    String version = getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                case 2:
                    printText(data.readString(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 3:
                    printTextWithAttributes(data.readString(), data.readHashMap(loader), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 4:
                    printColumnsTextWithAttributes(data.createStringArray(), data.readArrayList(loader), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 5:
                    printBarCode(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0,
                            IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 6:
                    printBitmap(readBitmap(data), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    printBitmap(readBitmap(data), data.readHashMap(loader), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 8:
                    printQRCode(data.readString(), data.readInt(), data.readInt(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 9:
                    printWrapPaper(data.readInt(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 10:
                    printerInit(IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 11:
                    printerReset(IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 12: {
                    boolean paper = printerPaper(IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(paper ? 1 : 0);
                    return true;
                }
                case 13: {
                    int temperature = printerTemperature(IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(temperature);
                    return true;
                }
                case 14:
                    sendRAWData(data.createByteArray(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 15:
                    setPrinterSpeed(data.readInt(), IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    upgradePrinter();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /** Calls a service in another process through its binder. */
        public static class Proxy implements IPrinterService {
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends method n; the caller reads and recycles the reply. */
            private Parcel call(int n, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(TRANSACTION_CODE + n, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int n, Parcel data) throws RemoteException {
                call(n, data).recycle();
            }

            private Parcel withCallback(Parcel data, IPrinterCallback callback) {
                data.writeStrongBinder(binder(callback));
                return data;
            }

            @Override
            public String getBootloaderVersion() throws RemoteException {
                Parcel reply = call(0, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getFirmwareVersion() throws RemoteException {
                Parcel reply = call(1, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void printText(String text, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeString(text);
                callVoid(2, withCallback(data, callback));
            }

            @Override
            public void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeString(text);
                data.writeMap(attributes);
                callVoid(3, withCallback(data, callback));
            }

            @Override
            public void printColumnsTextWithAttributes(String[] texts, List attributes, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(texts);
                data.writeList(attributes);
                callVoid(4, withCallback(data, callback));
            }

            @Override
            public void printBarCode(String text, int symbology, int height, int width, boolean showText, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeString(text);
                data.writeInt(symbology);
                data.writeInt(height);
                data.writeInt(width);
                data.writeInt(showText ? 1 : 0);
                callVoid(5, withCallback(data, callback));
            }

            @Override
            public void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                writeBitmap(data, bitmap);
                callVoid(6, withCallback(data, callback));
            }

            @Override
            public void printBitmap(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                writeBitmap(data, bitmap);
                data.writeMap(attributes);
                callVoid(7, withCallback(data, callback));
            }

            @Override
            public void printQRCode(String text, int height, int width, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeString(text);
                data.writeInt(height);
                data.writeInt(width);
                callVoid(8, withCallback(data, callback));
            }

            @Override
            public void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeInt(lines);
                callVoid(9, withCallback(data, callback));
            }

            @Override
            public void printerInit(IPrinterCallback callback) throws RemoteException {
                callVoid(10, withCallback(request(), callback));
            }

            @Override
            public void printerReset(IPrinterCallback callback) throws RemoteException {
                callVoid(11, withCallback(request(), callback));
            }

            @Override
            public boolean printerPaper(IPrinterCallback callback) throws RemoteException {
                Parcel reply = call(12, withCallback(request(), callback));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int printerTemperature(IPrinterCallback callback) throws RemoteException {
                Parcel reply = call(13, withCallback(request(), callback));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void sendRAWData(byte[] bytes, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(bytes);
                callVoid(14, withCallback(data, callback));
            }

            @Override
            public void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeInt(speed);
                callVoid(15, withCallback(data, callback));
            }

            @Override
            public void upgradePrinter() throws RemoteException {
                callVoid(16, request());
            }
        }
    }
}
