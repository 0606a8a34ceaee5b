/*
 * Sends one command string with a timeout and returns the reply, or null, which
 * SatCommandProcessor treats as failure.
 */
package sat.canal;

public interface SatTransport {
	public abstract String sendCommand(int timeOut, String comandoEnviar);
}
