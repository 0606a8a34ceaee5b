/*
 * Hands out the seven shared objects by index, creating each one on its first request. The whole
 * method holds the class lock. Java locks are reentrant, so the nested requests made while
 * Op_XmlAuxiliar is being created run on the same thread without waiting on themselves.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

/**
 * One shared instance per index: 0 CONFIGURACAO, 1 IDENTIFICACAO_CFE, 2 EMIT, 3 PROD, 4 ISSQN,
 * 5 Xml_ElementosAux, 6 Op_XmlAuxiliar. Each is created on first use: creating the Op_XmlAuxiliar
 * runs its static initialiser, which asks for indexes 0 to 5 while index 6 is still being made.
 */
public class Objetos {

	private static final Object[] instancias = new Object[7];

	/**
	 * Returns null for an index outside 0 to 6.
	 */
	public static synchronized Object getInstance(int indice) {

		if (indice < 0 || indice >= instancias.length) {
			return null;
		}

		if (instancias[indice] == null) {
			Object objeto;

			switch (indice) {
				case 0:
					objeto = new CONFIGURACAO();
					break;
				case 1:
					objeto = new IDENTIFICACAO_CFE();
					break;
				case 2:
					objeto = new EMIT();
					break;
				case 3:
					objeto = new PROD();
					break;
				case 4:
					objeto = new ISSQN();
					break;
				case 5:
					objeto = new Xml_ElementosAux();
					break;
				// Only index 6 reaches the default branch, because the range check has already
				// turned away every other value.
				default:
					objeto = new Op_XmlAuxiliar();
					break;
			}

			// A nested call made while this one was creating may already have stored one.
			if (instancias[indice] == null) {
				instancias[indice] = objeto;
			}
		}

		return instancias[indice];
	}
}
