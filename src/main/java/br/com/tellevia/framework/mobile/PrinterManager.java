/*
 * Wraps a bound remote printer service. onPrinterStart creates the shared callback and then starts
 * and binds the service. The connection object stores the service proxy and tells the listener,
 * and the print methods then forward each request to that proxy with the callback. The callback is
 * the only way results come back: onComplete sets print, onException sets printError and onLength
 * writes the static progress fields. Most methods expect the proxy to be connected already and do
 * not look it up, so callers wait for the listener before printing. sendRAWDataWil chains three
 * jobs by polling print between them.
 */
package br.com.tellevia.framework.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrinterManager {

	private static final String TAG = "PrinterSampleManager";

	public static final int ALIGN_CENTER = 0;

	public static final int ALIGN_LEFT = 1;

	public static final int ALIGN_RIGHT = 2;

	public static final String KEY_ALIGN = "key_attributes_align";

	public static final String KEY_LINESPACE = "key_attributes_linespace";

	public static final String KEY_MARGINBOTTOM = "key_attributes_marginbottom";

	public static final String KEY_MARGINLEFT = "key_attributes_marginleft";

	public static final String KEY_MARGINRIGHT = "key_attributes_marginright";

	public static final String KEY_MARGINTOP = "key_attributes_margintop";

	public static final String KEY_TEXTSIZE = "key_attributes_textsize";

	public static final String KEY_TYPEFACE = "key_attributes_typeface";

	public static final String KEY_WEIGHT = "key_attributes_weight";

	public static final int NORMAL = 0;

	public static final int BOLD = 1;

	public static final int SERIF = 2;

	public static final int ARIAL = 3;

	/**
	 * Progress of the current job as last reported by onLength. The field is static, so the
	 * callback of every instance writes the same pair.
	 */
	public static long sCurrentLength;

	public static long sTotalLength;

	/**
	 * Completion flag. It is cleared before a job and set to true by the shared callback's
	 * onComplete; printStatus returns it and sendRAWDataWil polls it.
	 */
	private boolean print = false;

	/**
	 * Set true by the callback's onException. sendRAWDataWil stops waiting when it is set.
	 */
	private boolean printError = false;

	private Context mContext;

	private Activity mActivity;
	/**
	 * Shared callback passed to every service call. It is created by onPrinterStart, so calls made
	 * before that pass null as the callback.
	 */
	private com.xcheng.printerservice.IPrinterCallback mCallback = null;

	private PrinterManagerListener mListener;

	private com.xcheng.printerservice.IPrinterService mPrinterService;

	/**
	 * True only between onServiceConnected and onServiceDisconnected; printTextSample prints only
	 * while it is set.
	 */
	private boolean mPrinterServiceConnected = false;

	/**
	 * Receives the binding result asynchronously on the main thread after bindService; the print
	 * methods depend on the proxy it stores.
	 */
	private ServiceConnection mConnectionService = new android.content.ServiceConnection() {

		public void onServiceConnected(android.content.ComponentName name,
				android.os.IBinder binder) {
			Log.i("PrinterSampleManager", "onServiceConnected");
			// static read of the stub, its value is not used
			int transactionCode = com.xcheng.printerservice.IPrinterService.Stub.TRANSACTION_CODE;
			com.xcheng.printerservice.IPrinterService service;
			if (binder == null) {
				service = null;
			} else {
				// Within the same process the binder returns the service object itself; otherwise
				// a proxy is built around the binder so calls go across processes.
				IInterface localInterface = binder.queryLocalInterface("com.xcheng.printerservice.IPrinterService");
				service = localInterface != null && localInterface instanceof com.xcheng.printerservice.IPrinterService
						? (com.xcheng.printerservice.IPrinterService) localInterface
						: new com.xcheng.printerservice.IPrinterService.Stub.Proxy(binder);
			}
			mPrinterService = service;

			mListener.onServiceConnected();
			mPrinterServiceConnected = true;
		}

		public void onServiceDisconnected(android.content.ComponentName name) {
			Log.i("PrinterSampleManager", "onServiceDisconnected");
			// Cleared when the connection to the service is lost, so getPrinterService and
			// sendRAWData start a new bind on their next call.
			mPrinterService = null;
			mPrinterServiceConnected = false;
		}
	};

	public PrinterManager(Context context, PrinterManagerListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Collects the package name of every installed package; flag 0 asks the package manager for no
	 * extra details.
	 */
	private static List<String> getInstalledPackagesName(Context context) {
		List<String> list = new ArrayList<String>();
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);

		list.clear();

		for (PackageInfo pacInfo : installedPackages) {
			list.add(pacInfo.packageName);
		}
		return list;
	}

	/**
	 * Binding is asynchronous. When no proxy is stored, this starts and binds the service and
	 * returns null at once, and the proxy appears only after onServiceConnected runs. Callers
	 * therefore check for null or retry.
	 */
	private com.xcheng.printerservice.IPrinterService getPrinterService() {
		if (mPrinterService == null) {

			Intent intent = new Intent();
			// setPackage exists from API level 4; it limits the intent to the service package.
			if (Build.VERSION.SDK_INT >= 4) {
				intent.setPackage("com.xcheng.printerservice");
			}
			intent.setAction("com.xcheng.printerservice.IPrinterService");
			// The service is started as well as bound, so it keeps running after the binding is
			// dropped.
			mContext.startService(intent);
			mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
		}

		return mPrinterService;
	}

	/**
	 * Prints only when the proxy exists and the connection flag is set. A call made before the
	 * connection only starts the bind, so its text is not printed, and service errors are ignored.
	 */
	private void printTextSample(String text, com.xcheng.printerservice.IPrinterCallback callback) {
		if (mPrinterService == null) {
			mPrinterService = getPrinterService();
		}

		try {
			if ((mPrinterService != null) && (mPrinterServiceConnected)) {
				this.mPrinterService.printText(text, callback);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the service's value, or an empty string when the remote call fails.
	 */
	public String getBootloaderVersion() {
		try {
			return this.mPrinterService.getBootloaderVersion();
		} catch (RemoteException e) {
		}
		return "";
	}

	public String getFirmwareVersion() {
		try {
			return this.mPrinterService.getFirmwareVersion();
		} catch (RemoteException e) {
		}
		return "";
	}

	/**
	 * True when the printer service package is installed, found by scanning every installed
	 * package name.
	 */
	public boolean hasXChengPrinter(Context context) {
		return getInstalledPackagesName(context).contains("com.xcheng.printerservice");
	}

	/**
	 * Unbinding a connection that was never bound throws IllegalArgumentException, which is
	 * ignored here.
	 */
	public void onPrinterStop() {
		try {
			mContext.unbindService(mConnectionService);
		} catch (Exception ex) {
		}
	}

	public void printBarCode(String data, int symbology, int height, int width, boolean isShowText) {
		try {
			this.mPrinterService.printBarCode(data, symbology, height, width, isShowText, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBitmap(Bitmap bitmap) {
		try {
			this.mPrinterService.printBitmap(bitmap, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printBitmap(Bitmap bitmap, Map attributes) {
		try {
			this.mPrinterService.printBitmap(bitmap, attributes, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printColumnsTextWithAttributes(String[] lista, List attributes) {
		try {
			this.mPrinterService.printColumnsTextWithAttributes(lista, attributes, this.mCallback);
			return;
		} catch (Exception e) {
		}
	}

	public void printQRCode(String data, int height, int width) {
		try {
			// printerInit reports to a local callback that only logs, so its completion never sets
			// print; the QR job below uses the shared callback.
			this.mPrinterService.printerInit(new com.xcheng.printerservice.IPrinterCallback.Stub() {
				public void onComplete() {
				}

				public void onException(int exCode, String exMsg) {
					Log.i("PrinterSampleManager", "onException code=" + exCode + " msg=" + exMsg);
				}

				public void onLength(long current, long total) {
				}
			});
			// Cleared so that a completion from an earlier job does not count; printStatus turns
			// true only on a later onComplete of the shared callback.
			print = false;
			this.mPrinterService.printQRCode(data, height, width, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True once the shared callback has reported a completion since print was last cleared.
	 */
	public boolean printStatus() {
		return print;
	}

	public void printText(String text) {
		try {
			this.mPrinterService.printText(text, this.mCallback);
			return;
		} catch (Exception e) {
		}
	}

	public void printTextWithAttributes(String text, Map attributes) {
		try {
			this.mPrinterService.printTextWithAttributes(text, attributes, this.mCallback);
			return;
		} catch (Exception e) {
		}
	}

	public void printWrapPaper(int lines) {
		try {
			this.mPrinterService.printWrapPaper(lines, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void printerInit() {
		try {
			this.mPrinterService.printerInit(this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("PrinterSampleManager", "printerInit error=" + e);
		}
	}

	/**
	 * Returns the service's answer, or false when the remote call fails.
	 */
	public boolean printerPaper() {
		boolean paper = false;
		try {
			paper = this.mPrinterService.printerPaper(this.mCallback);
		} catch (android.os.RemoteException re) {
			paper = false;
			re.printStackTrace();
		}
		return paper;
	}

	public void printerReset() {
		try {
			this.mPrinterService.printerReset(this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int printerTemperature(Activity activity) {
		// Stays -1 when the remote call fails.
		int temperature = -1;
		try {
			temperature = this.mPrinterService.printerTemperature(this.mCallback);
		} catch (android.os.RemoteException re) {
			temperature = -1;
			re.printStackTrace();
		}
		return temperature;
	}

	/**
	 * Looks the service up at most five times and sleeps 5 s after each miss, so a cold start can
	 * block the caller for about 25 s. If all five lookups fail, the call on the still-null proxy
	 * throws and is caught below, and nothing is sent.
	 */
	public void sendRAWData(byte[] data) {
		try {
			int tentativa = 0;
			if (this.mPrinterService == null) {
				while (this.mPrinterService == null && tentativa < 5) {
					this.mPrinterService = getPrinterService();
					if (this.mPrinterService == null) {
						Log.i("PrinterManager", "Buscando impressora. Tentativa: " + tentativa);
						tentativa++;
						Thread.sleep(5000);
					}
				}
			}
			this.mPrinterService.sendRAWData(data, mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the start bytes, a QR code and the end bytes strictly in sequence. Each step waits
	 * for onComplete to set print. The service lookup and every wait loop have no time limit; an
	 * onException stops the sequence.
	 */
	public void sendRAWDataWil(byte[] ccbInicio, String protocoloQRCode, byte[] ccbFim) {
		try {
			if (this.mPrinterService == null) {
				while (this.mPrinterService == null) {
					this.mPrinterService = getPrinterService();
					if (this.mPrinterService == null) {
						Log.i("PrinterManager", "Buscando impressora");
						Thread.sleep(5000);
					}
				}
			}
			// Short pause before the first job; the same 1 s pause separates each step below.
			Thread.sleep(1000);
			// Both flags are cleared before the first send, so a completion or error left from an
			// earlier job does not end a wait early.
			print = false;
			printError = false;
			Log.i("PrintManager", "Imprimir Inicio");
			this.mPrinterService.sendRAWData(ccbInicio, mCallback);
			// Polls once a second. If onComplete arrives 2.5 s after sending, the wait ends on the
			// third check; an onException leaves the method and the remaining steps are not sent.
			while (!print) {
				if (printError) return;
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
			Thread.sleep(1000);
			// Cleared again before each later step; otherwise the previous step's completion would
			// skip the next wait.
			print = false;

			Log.i("PrintManager", "Imprimir QRcode");
			this.mPrinterService.printQRCode(protocoloQRCode, 0, 200, mCallback);
			while (!print) {
				if (printError) return;
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
			Thread.sleep(1000);
			print = false;

			Log.i("PrintManager", "Imprimir Fim");
			this.mPrinterService.sendRAWData(ccbFim, mCallback);
			while (!print) {
				if (printError) return;
				Log.i("PrintManager", "Esperando fim da impressão");
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPrinterSpeed(int speed) {
		try {
			this.mPrinterService.setPrinterSpeed(speed, this.mCallback);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void upgradePrinter() {
		try {
			this.mPrinterService.upgradePrinter();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPrinterStart() {
		// Created before binding so that every call made after the connection reports through this
		// callback. onComplete and onException set the flags that the wait loops read.
		mCallback = new com.xcheng.printerservice.IPrinterCallback.Stub() {
			public void onComplete() {
				Log.i("PrinterSampleManager", "onComplete");
				print = true;
			}

			public void onException(int exCode, String exMsg) {
				Log.i("PrinterSampleManager", "onException code=" + exCode + " msg=" + exMsg);
				printError = true;
			}

			public void onLength(long current, long total) {
				sCurrentLength = current;
				sTotalLength = total;
			}
		};

		// Same start-and-bind as getPrinterService, but done every time; the listener learns of
		// the connection through mConnectionService.
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= 4) {
			intent.setPackage("com.xcheng.printerservice");
		}
		intent.setAction("com.xcheng.printerservice.IPrinterService");
		mContext.startService(intent);
		mContext.bindService(intent, mConnectionService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Implemented by the caller to learn when the proxy is ready; it is called from
	 * onServiceConnected.
	 */
	public interface PrinterManagerListener {
		void onServiceConnected();
	}
}
