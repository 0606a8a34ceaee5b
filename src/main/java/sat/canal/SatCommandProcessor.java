/*
 * Builds pipe-separated SAT commands, sends them through a SatTransport with a timeout chosen by
 * command code, and returns the reply. When there is no transport or it returns null, a composed
 * error reply is returned instead.
 */
package sat.canal;

/**
 * Processa comando Sat
 *
 */
public final class SatCommandProcessor {

public SatTransport canal = null;
public String lastResult = null;

    public SatCommandProcessor(SatTransport canal){
        this.canal=canal;
    }

    
public String formatCommand4(int idTributario, String codConveniado, String qntSat, String numSatDestino) {
	String strEnviar;
	strEnviar="4"+"|"+idTributario+"|"+codConveniado+"|"+qntSat+"|"+numSatDestino; 
	return processCommand(strEnviar);
}

public String formatCommand3( int idTributario, String codConveniado, String numSat) {
	String strEnviar;
	strEnviar="3"+"|"+idTributario+"|"+codConveniado+"|"+numSat; 
	return processCommand(strEnviar);
}
	
public String processCommand(String comandoEnviar) {
	int timeOut;
	
	// busca o comando que vai ser enviado.
	int comando = 0;
	String[] args = comandoEnviar.split("\\|");
    // A string with a single field keeps code 0 and so falls to the default timeout of 1; a
    // non-numeric first field throws NumberFormatException.
    if (args.length >= 2){
    	comando=Integer.parseInt(args[0]);
 	}                    

	switch (comando) {
		case 1: 
		case 2: 
		case 13: timeOut = 300; break;
		case 3: 
		case 5: timeOut = 5; break;
		case 4: timeOut = 10; break;
		case 6: 
		case 8: 
		case 9: 
		case 10: 
		case 12: 
		case 14: 
		case 15: timeOut = 20; break;
		case 7: timeOut = 2; break;
		case 11: timeOut = 1800; break;
		default: timeOut = 1; break;
	}
	lastResult=null;
	if ( canal != null) {
		// SatUsbChannel waits timeOut * 1000 milliseconds for the response header, so these values
		// are seconds there.
		lastResult = canal.sendCommand(timeOut, comandoEnviar);
	}
	if (lastResult == null) {
		comando = 0;
		int idTributario = 0;
		String[] args1 = comandoEnviar.split("\\|");
	    if (args1.length >= 2){
	    	 comando=Integer.parseInt(args1[0]);
	    	idTributario=Integer.parseInt(args1[1]);
	 	}                    

		// código de retorno: (comando + 3) seguido de 099
 		if ( comando == 3 || comando == 4 ) {
	 		// Example: command 3 with idTributario 42 gives "000042|06099|0000|Não foi possível se
	 		// comunicar com o SAT.|000|"; only commands 3 and 4 carry the extra 0000 field.
	 		lastResult=String.format("%06d",idTributario) + "|" +
	 				String.format("%02d",comando+3) +
	 				"099|0000|Não foi possível se comunicar com o SAT.|" +
	 				"000|"; 	
	 	}
		else {
			lastResult=String.format("%06d",idTributario) + "|" +
					String.format("%02d",comando+3) +
	 				"099|Não foi possível se comunicar com o SAT.|" +
	 				"000|"; 	
		}
	}
	return lastResult;
}
}
