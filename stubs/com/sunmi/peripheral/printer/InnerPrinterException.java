/* Stand-in for the built-in printer library's InnerPrinterException (vendor library, not served by any registry). */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
