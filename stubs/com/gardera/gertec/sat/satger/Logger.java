/*
 * Stand-in for the log of the Gertec SAT library (vendor code, served from no registry): each
 * record is appended, with date and time, to SatGerLib.log in the temporary directory.
 */
package com.gardera.gertec.sat.satger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final File ARQUIVO = new File(System.getProperty("java.io.tmpdir"), "SatGerLib.log");

    public static synchronized void addRecordToLog(String record) {
        String linha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + record + "\n";
        try (Writer w = new OutputStreamWriter(new FileOutputStream(ARQUIVO, true), StandardCharsets.UTF_8)) {
            w.write(linha);
        } catch (IOException e) {
            // sem onde registrar
        }
    }
}
