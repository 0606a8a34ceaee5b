/*
 * Reads back, or deletes, the JSON copy of the open sale, kept under a fixed name in the app's
 * files directory. carrega parses it with Gson as UTF-8 text and closes the reader before
 * returning.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The open native sale (InfCFe) saved as JSON in the app's files directory, so that it can be
 * taken up again by a new SatNativo.
 */
public class PersistenciaJSON {

	private static final String ARQUIVO = "CFe_SAT.json";

	/**
	 * Returns the saved sale, or a new empty one when none is saved. A file that cannot be read
	 * or parsed fails with code -52.
	 */
	public static InfCFe carrega(Context context) {
		try {
			File file = new File(context.getFilesDir(), ARQUIVO);

			// A missing file is not an error: a fresh sale in state 0 is returned.
			if (!file.exists())
				return new InfCFe();

			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				InfCFe infCFe = new Gson().fromJson(reader, InfCFe.class);
				// Gson gives null for an empty file, which is treated like having no saved sale.
				return (infCFe == null) ? new InfCFe() : infCFe;
			}
		} catch (Exception e) {
			throw new TelleviaCheckedException(-52, "Erro ao ler a persistencia do CFe SAT.");
		}
	}

	/**
	 * Deletes the saved sale; nothing happens when there is none.
	 */
	public static void excluiPersistencia(Context context) {
		new File(context.getFilesDir(), ARQUIVO).delete();
	}
}
