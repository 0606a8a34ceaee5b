/*
 * Stand-in for the USB side of a SAT device attached through an FTDI FT232R (what
 * sat.canal.SatUsbChannel talks to). Attached to the ftdi stand-in with conectar(); it follows the
 * framing of that channel: STX, 4-byte little-endian size, blocks of up to 1024 bytes each with a
 * 4-byte XOR checksum and ACK 0x05 / NAK 0x15, ETX; deflate content; the reply starts with 0x06 and
 * goes in frames acknowledged by the host. Functions are answered by EmuladorSat.
 */
package satemulador;

import ftdi.FtdiDevice;
import ftdi.FtdiManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class UsbSat implements FtdiDevice.Endpoint {

    /** Tipo FTDI do SAT USB (FT232R). */
    public static final int TIPO_SAT = 5;

    private static final int STX = 2, ETX = 3, ACK_BLOCO = 5, ACK = 6, NAK = 0x15;
    private static final int ESPERA_STX = 0, TAMANHO = 1, BLOCO = 2, CHECKSUM = 3, FIM = 4, RESPOSTA = 5;

    private final EmuladorSat sat;
    private int estado = ESPERA_STX;
    private final byte[] campo = new byte[4];
    private int lidosCampo;
    private int tamanho;
    private final ByteArrayOutputStream dados = new ByteArrayOutputStream();
    private final ByteArrayOutputStream bloco = new ByteArrayOutputStream();
    private int tamanhoQuadro = 4096;
    private byte[] resposta;
    private int enviados;
    private int ultimoQuadro;

    public UsbSat(EmuladorSat sat) {
        this.sat = sat;
    }

    /** Liga este SAT ao barramento do ftdi stand-in; o canal lê só o tipo, não o número de série. */
    public FtdiDevice conectar(String numeroSerie) {
        return FtdiManager.attach(TIPO_SAT, this);
    }

    @Override
    public synchronized void hostWrote(FtdiDevice device, byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            consumir(device, data[i] & 0xff);
        }
    }

    private void consumir(FtdiDevice device, int b) {
        switch (estado) {
            case RESPOSTA:
                if (b == ACK_BLOCO) {
                    enviarQuadro(device);
                } else if (b == NAK && ultimoQuadro > 0) {
                    enviados -= ultimoQuadro;
                    enviarQuadro(device);
                } else if (b == STX) {
                    iniciar();
                } else if (b == ACK || b == ETX) {
                    estado = ESPERA_STX;
                }
                break;
            case ESPERA_STX:
                if (b == STX) {
                    iniciar();
                }
                break;
            case TAMANHO:
                campo[lidosCampo++] = (byte) b;
                if (lidosCampo == 4) {
                    tamanho = (campo[0] & 0xff) | (campo[1] & 0xff) << 8 | (campo[2] & 0xff) << 16 | (campo[3] & 0xff) << 24;
                    dados.reset();
                    bloco.reset();
                    estado = tamanho > 0 ? BLOCO : FIM;
                }
                break;
            case BLOCO:
                bloco.write(b);
                if (bloco.size() == Math.min(1024, tamanho - dados.size())) {
                    lidosCampo = 0;
                    estado = CHECKSUM;
                }
                break;
            case CHECKSUM:
                campo[lidosCampo++] = (byte) b;
                if (lidosCampo == 4) {
                    byte[] recebido = bloco.toByteArray();
                    if (java.util.Arrays.equals(checksum(recebido), campo)) {
                        dados.write(recebido, 0, recebido.length);
                        device.deliver(new byte[]{ACK_BLOCO});
                    } else {
                        device.deliver(new byte[]{NAK});
                    }
                    bloco.reset();
                    estado = dados.size() == tamanho ? FIM : BLOCO;
                }
                break;
            case FIM:
                if (b == ETX) {
                    responder(device);
                } else {
                    estado = ESPERA_STX;
                }
                break;
            default:
                estado = ESPERA_STX;
        }
    }

    private void iniciar() {
        lidosCampo = 0;
        estado = TAMANHO;
    }

    /** Mensagens de 1 byte vêm sem compressão (ping); as demais em deflate. */
    private void responder(FtdiDevice device) {
        byte[] recebido = dados.toByteArray();
        String texto;
        if (recebido.length <= 1) {
            texto = new String(recebido, StandardCharsets.UTF_8);
        } else {
            texto = new String(DrsSat.descompactar(recebido), StandardCharsets.UTF_8);
        }
        String retorno;
        if (texto.equals("\0")) {
            retorno = "SAT" + EmuladorSat.VERSAO_USB;
        } else if (texto.startsWith("0|0|1|")) {
            // configuração do tamanho de quadro
            try {
                tamanhoQuadro = Integer.parseInt(texto.substring(6).trim());
            } catch (NumberFormatException e) {
                // mantém o tamanho atual
            }
            retorno = texto;
        } else {
            retorno = sat.processarComando(texto);
        }
        resposta = DrsSat.compactar(retorno.getBytes(StandardCharsets.UTF_8));
        enviados = 0;
        ultimoQuadro = 0;
        int n = resposta.length;
        device.deliver(new byte[]{ACK, STX, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        estado = RESPOSTA;
        enviarQuadro(device);
    }

    /** Envia o próximo quadro da resposta; depois do último, o ETX. */
    private void enviarQuadro(FtdiDevice device) {
        if (enviados >= resposta.length) {
            if (ultimoQuadro >= 0) {
                device.deliver(new byte[]{ETX});
                ultimoQuadro = -1;
            }
            return;
        }
        int n = Math.min(tamanhoQuadro, resposta.length - enviados);
        byte[] quadro = new byte[n];
        System.arraycopy(resposta, enviados, quadro, 0, n);
        enviados += n;
        ultimoQuadro = n;
        device.deliver(quadro);
    }

    /** XOR das palavras de 4 bytes (little-endian) do bloco. */
    static byte[] checksum(byte[] bloco) {
        long soma = 0;
        for (int i = 0; i < bloco.length; i += 4) {
            long palavra = 0;
            for (int j = 0; j < 4 && i + j < bloco.length; j++) {
                palavra |= (long) (bloco[i + j] & 0xff) << (8 * j);
            }
            soma ^= palavra;
        }
        return new byte[]{(byte) soma, (byte) (soma >> 8), (byte) (soma >> 16), (byte) (soma >> 24)};
    }
}
