/*
 * Sends SAT commands as DRS frames over a byte channel and blocks until the matching reply
 * arrives. Each public call formats its arguments as a pipe-separated payload and builds a frame
 * with buildFrame, optionally zlib-compressed. It writes the frame to transport, then waits in
 * receiveFrame with a per-operation timeout taken from timeouts. receiveFrame runs a
 * byte-at-a-time state machine over transport reads: it matches the smx\r\n preamble, collects
 * header lines up to a blank-line terminator, then reads edcLength content bytes and checks them
 * with a table-driven CRC-16. Frames whose code header names another command are dropped.
 */
package sat;

import drs.Crc16;
import drs.ParserState;
import drs.SatFrame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps no reply state between calls, so calls sharing one transport must not overlap: a reply
 * read by one call is discarded by another call whose command differs.
 */
public final class SatTerminal implements SatProtocol {
    /**
     * Channel used in both directions; the three calls skip the write when it is null, and
     * receiveFrame polls it with read(100).
     */
    public SatByteChannel transport;
    /**
     * Fifteen per-operation limits in milliseconds; the calls here use index 3 for cancelLastSale,
     * 6 for checkStatus and 2 for sendSaleData. The array reference is final, but callers can
     * still change its entries.
     */
    public final long[] timeouts; // timeout in milliseconds for each operation
    /**
     * Fills every slot with a default in milliseconds, so no operation starts with a zero limit.
     */
    public SatTerminal() {
      this.timeouts = new long[15];
      this.timeouts[0] = 307000; // 307s
      this.timeouts[1] = 307000; // 307s
      this.timeouts[2] = 20000; // ENVIAR_DADOS_VENDA = 20s
      this.timeouts[3] = 12000; // CANCELAR_ULTIMA_VENDA = 12s
      this.timeouts[4] = 11000; // 11s
      this.timeouts[5] = 27000; // 27s
      this.timeouts[6] = 25000; // CONSULTAR_STATUS_OPERACIONAL = 25s
      this.timeouts[7] = 22000; // 22s
      this.timeouts[8] = 22000; // 22s
      this.timeouts[9] = 900000; // 900s
      this.timeouts[10] = 1800000; // 1800s
      this.timeouts[11] = 22000; // 22s
      this.timeouts[12] = 302000; // 302s
      this.timeouts[13] = 22000; // 22s
      this.timeouts[14] = 22000; // 22s
    }
    
    // interface (contracts) -- these calls are blocking, until response, protocol error or timeout is received
    public String cancelLastSale(int sessionId, String cnpjAcreedor, String hashExpurgado, String cnpjLoja) {
      SatFrame frameRequest, frameResponse;
      long timeout = this.timeouts[3];// CANCELAR_ULTIMA_VENDA = 12s
      // The session id is zero-padded to six digits, e.g. 42 becomes 000042|..., a larger id
      // prints more digits, and a null string argument appears as the text null; Locale.US keeps
      // the digits ASCII whatever the default locale.
      frameRequest = buildFrame("CancelarUltimaVenda", String.format(Locale.US, "%06d|%s|%s|%s", sessionId, cnpjAcreedor, hashExpurgado, cnpjLoja), true);
      // Only the write is guarded; the reply is still awaited even when nothing was sent.
      if (this.transport != null) {
        final byte[] frameData = frameRequest.toBytes();
        this.transport.write(frameData);
      }
      // Returns only a frame whose code header equals the command; a timeout or a bad frame
      // surfaces as IllegalStateException.
      frameResponse = this.receiveFrame("CancelarUltimaVenda", timeout);
      // receiveFrame has already inflated a z-compressed body, so these bytes are the plain reply
      // text.
      String responseContent = new String(frameResponse.body.toByteArray(), StandardCharsets.UTF_8);
      return responseContent;
    }
    public String checkStatus(int sessionId, String reserved) {
      SatFrame frameRequest, frameResponse;
      long timeout = this.timeouts[6];// CONSULTAR_STATUS_OPERACIONAL = 25s
      // Status queries go out uncompressed, unlike the two sale calls.
      frameRequest = buildFrame("ConsultarStatusOperacional", String.format(Locale.US, "%06d|%s", sessionId, reserved), false);
      if (this.transport != null) {
        final byte[] frameData = frameRequest.toBytes();
        this.transport.write(frameData);
      }
      frameResponse = this.receiveFrame("ConsultarStatusOperacional", timeout);
      String responseBody = new String(frameResponse.body.toByteArray(), StandardCharsets.UTF_8);
      return responseBody;
    }
    public String sendSaleData(int sessionId, String saleData, String paymentData) {
      SatFrame frameRequest, frameResponse;
      long timeout = this.timeouts[2];// ENVIAR_DADOS_VENDA = 20s
      frameRequest = buildFrame("EnviarDadosVenda", String.format(Locale.US, "%06d|%s|%s", sessionId, saleData, paymentData), true);
      if (this.transport != null) {
        final byte[] sendData = frameRequest.toBytes();
        this.transport.write(sendData);
      }
      frameResponse = this.receiveFrame("EnviarDadosVenda", timeout);
      String responseContent = new String(frameResponse.body.toByteArray(), StandardCharsets.UTF_8);
      return responseContent;
    }

    // remote communication flow ---------------------------------------------------------
    public SatFrame receiveFrame(String satCommand, long timeout) {
      long elapsedNsec, start = System.nanoTime();
      // Converts milliseconds to nanoseconds, e.g. 12000 ms gives 12,000,000,000 ns; the deadline
      // is checked only after each read returns, so a blocking read can overrun it by its own
      // duration.
      final long timeoutNsec = timeout*1000*1000;
      SatFrame receivedData = new SatFrame();
      // 1: receiving, 2: frame complete, 3: bad frame, 4: bad checksum
      int status = 1;
      do {
        // consume feed
        byte[] chunk = this.transport.read(100);
        if (chunk != null && chunk.length > 0) {
          // Any non-empty chunk restarts at status 1; the inner loop stops once status changes, so
          // bytes after a finished or rejected frame in the same chunk are not parsed.
          status = 1; // more data
          // process chunk with each char...
          for (int i = 0; i < chunk.length && status == 1; i++) {
            switch (receivedData.state) {
              // match DRS frame' headers first 5 bytes 
              case VOID : {
                // Each preamble state stores the byte and advances one step through s, m, x, \r,
                // \n; a mismatch resets the frame and scanning resumes with the next byte.
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == 's') {// s...
                  receivedData.state = ParserState.SATD;
                } else {
                  // not a frame start: drop and keep scanning
                  receivedData.reset();
                }
                break;
              }
              case SATD : {
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == 'm') {// sm...
                  receivedData.state = ParserState.SATM;
                } else {
                  // not a frame start: drop and keep scanning
                  receivedData.reset();
                }
                break;
              }
              case SATM : {
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == 'x') {// smx...
                  receivedData.state = ParserState.SATX;
                } else {
                  // not a frame start: drop and keep scanning
                  receivedData.reset();
                }
                break;
              }
              case SATX : {
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == '\r') {// smx\r...
                  receivedData.state = ParserState.CARRIAGE_RETURN;
                } else {
                  // not a frame start: drop and keep scanning
                  receivedData.reset();
                }
                break;
              }
              case CARRIAGE_RETURN : {
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == '\n') {// smx\r\n...
                  receivedData.state = ParserState.LF;
                } else {
                  // not a frame start: drop and keep scanning
                  receivedData.reset();
                }
                break;
              }
              case LF : { // header lines
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                // check limits to avoid denial of service in the best effort way (allow 4KB headers as a limit)
                if (receivedData.count > ((4*1024))) {
                  receivedData.reset();
                  status = 3;
                } else if (chunk[i] == '\r') {
                  receivedData.state = ParserState.HEADER_CARRIAGE_RETURN;
                } else {
                  // Any byte other than CR restarts the run of consecutive CRLF pairs that lines
                  // counts.
                  receivedData.lines = 0;
                }
                break;
              }
              case HEADER_CARRIAGE_RETURN : {// "\r\n" pattern
                receivedData.raw.write(chunk[i]);
                receivedData.count++;
                if (chunk[i] == '\n') {
                  receivedData.lines++;
                  // lines reaches 3 only after three CRLF pairs in a row, e.g. code:X\r\n\r\n\r\n:
                  // the first pair ends the header line and two empty lines follow. A CR followed
                  // by anything but LF counts as a corrupt header.
                  if (receivedData.lines == 3) {// three consecutive line breaks end the headers
                    if (receivedData.isValid()) {
                      // The content buffer is emptied before it collects edcLength bytes, whatever
                      // the frame object held before.
                      receivedData.body.reset();
                      if (receivedData.edcLength > 0) {
                        receivedData.state = ParserState.TRAILERS;
                      } else {
                        // SUCCESS: frame without content
                        receivedData.state = ParserState.DONE;
                        receivedData.reset();
                        status = 2;
                      }
                    } else {
                      // corrupted headers
                      receivedData.reset();
                      status = 3;
                    }
                  } else {
                    receivedData.state = ParserState.LF;
                  }
                } else {
                  // corrupted headers
                  receivedData.reset();
                  status = 3;
                }
                break;
              }
              case TRAILERS : {// content, checked against the edc-word header
                receivedData.body.write(chunk[i]);
                // One byte is added per step, so the size reaches edcLength exactly rather than
                // passing it.
                if (receivedData.body.size() >= receivedData.edcLength) {
                  // compare the CRC-16 of the content with the expected trailer (edc-word)
                  int edc = Integer.parseInt(receivedData.headers.get("edc-word"));
                  int crc = 0;
                  for (byte b : receivedData.body.toByteArray()) {
                    // High-byte-first table CRC: & binds tighter than ^ in Java, so the shifted
                    // value is masked to 16 bits and then XORed with the entry chosen by the old
                    // high byte XOR the content byte. The & 0xff strips the sign extension of
                    // negative bytes.
                    crc = ((crc << 8) & 0xffff ^ Crc16.TABLE[((crc >> 8) ^ b) & 0xff]) & 0xffff;
                  }

                  // A mismatch gives status 4, which ends the wait with a protocol error instead
                  // of waiting for another frame.
                  if (edc == crc) {
                    // SUCCESS: frame complete
                    status = 2;
                  } else {
                    // corrupted frame
                    status = 4;
                  }
                  receivedData.reset();
                }
                // else keep collecting content...
                break;
              }
              // States outside the parse sequence, DONE included, count as a bad frame.
              default : {
                receivedData.reset();
                status = 3;
                break;
              }
            } // switch
          } // for (int i = 0; i < chunk.length && status == 1; i++)

          // process incoming frame...
          if (status == 2) {
            // validate which frame ?
            final String frameCode = receivedData.headers.get("code"); 
            // A reply to another command is replaced by a fresh SatFrame, and the wait goes on
            // under the same deadline.
            if (frameCode.equals(satCommand)) {
              // handle content compression
              String contentType = receivedData.headers.get("content-type");
              // Only z-compressed content is inflated; any other content-type is returned as
              // received.
              if ("z-compressed".equals(contentType)) {
                receivedData.decompress();
              }
              return receivedData;
            }
            // another frame, discard and continue receiving...
            receivedData = new SatFrame();
            status = 1;
          }
        } // if (chunk != null && chunk.length > 0)
        elapsedNsec = System.nanoTime() - start;
      } while (status == 1 && elapsedNsec < timeoutNsec);
      // timeout or protocol error: no valid frame was received
      throw new IllegalStateException("no valid " + satCommand + " response (" + (status == 1 ? "timeout" : "protocol error " + status) + ")");
    }
    /**
     * Builds a request frame whose body holds the UTF-8 payload and whose headers carry
     * drs-version, content-type and content-size. With zipContent, the body becomes its zlib
     * deflate stream at best compression, content-type becomes z-compressed, and
     * content-uncompressed-size keeps the original byte count. Nothing is sent here; callers write
     * toBytes() themselves.
     */
    public static SatFrame buildFrame(String satMethod, String payload, boolean zipContent) {
      SatFrame responseData = new SatFrame(satMethod);
        // build frame headers
        responseData.headers.put("drs-version", "01.00.01.001");
        // E.g. ação is 4 characters but 6 UTF-8 bytes, so content-size is 6.
        final byte[] fileContent = payload.getBytes(StandardCharsets.UTF_8);// content-size counts bytes
        if (fileContent != null) {
          responseData.body.reset();
          try {
            responseData.body.write(fileContent);
          } catch (IOException ignored) {
          }
          responseData.headers.put("content-type", "octet-stream");
          responseData.headers.put("content-size", "" + responseData.body.size());
        }
        if (zipContent) {
          // Content-Uncompressed-Size holds the size of the body before compression
          if (responseData.headers.get("content-type").equals("octet-stream")) {
            responseData.headers.put("content-uncompressed-size", "" + responseData.body.size());
            // DRS uses zlib (z-compressed, based on octet-stream)
            try {
              // Starts with a 1 MB buffer, which grows if the compressed data needs more.
              ByteArrayOutputStream rawData = new ByteArrayOutputStream(1024*1024);
              InputStream inputData = new ByteArrayInputStream(responseData.body.toByteArray());
              DeflaterOutputStream outputData = new DeflaterOutputStream(rawData, new Deflater(Deflater.BEST_COMPRESSION));
              // build compressed frame
              byte[] readData = new byte[4*1024];
              int available;
              // Feeds the body through the deflater in 4 KB pieces until read reports the end with
              // -1.
              while ((available = inputData.read(readData)) > 0) {
                outputData.write(readData, 0, available);
              }
              // create compressed payload
              responseData.body = rawData;
              inputData.close();
              // Closing finishes the deflate stream into rawData, which is already the body, so
              // the content-size written after it counts the complete compressed bytes; taking the
              // size before close would miss the buffered tail.
              outputData.close();
              // write headers
              responseData.headers.put("content-type", "z-compressed");
              responseData.headers.put("content-size", "" + responseData.body.size());
            } catch (IOException e) {
              // keep the uncompressed content
            }
          }
        }
        return responseData;
      }
  }
