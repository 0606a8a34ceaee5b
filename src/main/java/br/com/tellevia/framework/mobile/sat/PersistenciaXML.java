/*
 * Saves a SAT_Framework_XML configuration object as XML text and loads it back. persiste
 * serializes the object with CFeXmlSerializer and overwrites SAT_Framework.xml in external
 * storage. carrega reads the text through Utils and parses it with XStream. It then lets
 * completaXml adjust the object and calls persiste, so the stored file matches the adjusted
 * object.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import xmlwriter.CFeXmlSerializer;

import xmlconfig.SerializerConfig;

import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

public class PersistenciaXML {

	/**
	 * An I/O failure and any other failure are both reported with the same code, -52, and the same
	 * message. The file is opened without append, so a successful call replaces its whole
	 * contents.
	 */
	public static void persiste(SAT_Framework_XML XML) {
		try {
			StringWriter writer = new StringWriter();

			SerializerConfig config = new SerializerConfig(0);
			CFeXmlSerializer serializer = new CFeXmlSerializer(config);
			try {
				serializer.write(XML, writer);
				String xml = writer.toString();
				File file = new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml");
				FileOutputStream fo = new FileOutputStream(file, false);
				// A trailing newline is added, and getBytes encodes with the platform default
				// charset.
				fo.write(xml.concat("\n").getBytes());
				fo.close();
			} catch (IOException e) {
				throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
			} catch (Exception e) {
				throw new TelleviaCheckedException(-52, "Erro ao criar SAT_Framework.xml.");
			}
		} catch (Throwable thrown) {
			// Every throwable, including the checked TelleviaCheckedException above, leaves this
			// method unwrapped even though none is declared.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public static SAT_Framework_XML carrega(Context context) {
		String xml;
		try {
			xml = Utils.fnLerArquivoTexto("SAT_Framework.xml", context);

			// Empty text yields a fresh default object, and that object is not written back.
			if (xml.isEmpty()) {
				return new SAT_Framework_XML();

			} else {
				// XmlFriendlyNameCoder is given "_" as the underscore replacement, so underscores
				// in element names are read literally instead of as escaped pairs.
				XStream serializer = new XStream(
						new XppDriver(new XmlFriendlyNameCoder("_-", "_")));

				// Elements with no matching field are skipped instead of failing the parse.
				serializer.ignoreUnknownElements();
				serializer.alias("DARUMAMOBILESAT", SAT_Framework_XML.class);
				// XStream's type permissions must allow the class before fromXML accepts it. The
				// trailing wildcard also admits types whose names extend this class name, such as
				// nested classes.
				serializer.allowTypesByWildcard(new String[] {SAT_Framework_XML.class.getName() + "*"});

				SAT_Framework_XML object = (SAT_Framework_XML) serializer.fromXML(xml);

				object.completaXml();

				persiste(object);

				return object;
			}

		} catch (TelleviaException | XStreamException e) {
			e.printStackTrace();
			return new SAT_Framework_XML();
		}

	}

}
