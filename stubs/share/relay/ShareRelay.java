package share.relay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the share server of a shared workbook (a host that this project doesn't hold): a
 * small relay on this machine. Programs sharing a workbook connect to it over TCP (127.0.0.1,
 * port 47123 unless told otherwise); every line one of them sends is passed on, unchanged, to
 * all the others. A line is "bookId TAB uid TAB message", the parts Base64-encoded by the sender.
 * Run alone with {@code java share.relay.ShareRelay [port]}; a program that finds no relay starts
 * one inside itself ({@link #start}).
 */
public final class ShareRelay implements Runnable {

    public static final int DEFAULT_PORT = 47123;

    private final ServerSocket server;
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    private ShareRelay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a relay on the port in a daemon thread; gives it (port 0 picks a free port). */
    public static ShareRelay start(int port) throws IOException {
        ShareRelay relay = new ShareRelay(port);
        Thread t = new Thread(relay, "share-relay");
        t.setDaemon(true);
        t.start();
        return relay;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Count of programs connected now. */
    public int getClientCount() {
        return clients.size();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "share-relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        PrintWriter out = null;
        try (Socket socket = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            clients.add(out);
            for (String line; (line = in.readLine()) != null;) {
                for (PrintWriter other : clients) {
                    if (other != out) {
                        other.println(line);
                    }
                }
            }
        } catch (IOException e) {
            // the program went away
        } finally {
            if (out != null) {
                clients.remove(out);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ShareRelay relay = new ShareRelay(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("share relay on port " + relay.getPort());
        relay.run();
    }
}
