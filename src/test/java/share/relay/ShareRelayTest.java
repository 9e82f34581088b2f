/*
 * Checks that the relay passes a line written by one connected socket to the other connected
 * socket, byte for byte.
 */
package share.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ShareRelayTest {

    @Test
    void aLineGoesToTheOtherProgram() throws Exception {
        // Port 0 lets the system choose a free port, read back with getPort.
        ShareRelay relay = ShareRelay.start(0);
        try (Socket a = new Socket(InetAddress.getLoopbackAddress(), relay.getPort());
                Socket b = new Socket(InetAddress.getLoopbackAddress(), relay.getPort())) {
            // Waits until the relay has registered both sockets; a line sent earlier might reach
            // the relay before b is known to it.
            emo.system.ProgramDriver.until(() -> "both programs on the relay", () -> relay.getClientCount() == 2);
            // The autoflushing PrintWriter sends the line as soon as println returns.
            new PrintWriter(a.getOutputStream(), true).println("book\tuid\tmessage");
            BufferedReader in = new BufferedReader(new InputStreamReader(b.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("book\tuid\tmessage", in.readLine());
        } finally {
            relay.close();
        }
    }
}
