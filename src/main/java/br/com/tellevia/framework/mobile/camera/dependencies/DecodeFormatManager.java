/*
 * Returns a new Vector on each call, keeping the given order and any repeated names.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Turns the SCAN_FORMATS extra, a comma list of BarcodeFormat names, into the formats to decode.
 */
public final class DecodeFormatManager {

    /**
     * Without the extra, or with an empty one, the default set is the one-dimensional product and
     * industrial codes plus QR Code and Data Matrix. An unknown name throws
     * IllegalArgumentException.
     */
    public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String formatos = intent.getStringExtra("SCAN_FORMATS");
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        // Blank text such as "  " counts as missing.
        if (formatos == null || formatos.trim().equals("")) {
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.RSS_14);
            decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.CODABAR);
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            // Returns at once, so the default list is never mixed with parsed names.
            return decodeFormats;
        }
        // split drops trailing empty parts, so "QR_CODE," works, but ",QR_CODE" or
        // "QR_CODE,,EAN_13" yields an empty name that valueOf rejects.
        for (String formato : formatos.split(",")) {
            // Names are trimmed but stay case-sensitive: "qr_code" throws
            // IllegalArgumentException.
            decodeFormats.add(BarcodeFormat.valueOf(formato.trim()));
        }
        return decodeFormats;
    }
}
