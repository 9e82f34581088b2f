package emo.net.onlinediscussion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Stand-in for the share server of a shared workbook: the program's link to the small relay in
 * stubs (share.relay.ShareRelay) on this machine. deliverToAll sends an edit message of a book
 * to the other programs sharing it; the messages they send are handed to the receivers (by
 * default the edit dispatcher, which applies them to the open workbook of that book id). When no
 * relay answers on the port (system property share.port, default 47123), one is started here.
 */
public class ShareServer {

    private static ShareServer shared;

    private PrintWriter out;
    private final List<BiConsumer<String, String>> receivers = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** The link of this program (the frame is the owner window; one link serves all). */
    public static synchronized ShareServer instance(Object frame) {
        if (shared == null) {
            shared = new ShareServer();
            shared.addReceiver(ShareServer::apply);
        }
        return shared;
    }

    /** Sends the message of the book to every other program sharing it. */
    public synchronized void deliverToAll(String bookId, String payload, Object uid) {
        if (bookId == null) {
            return; // a workbook that is not shared
        }
        try {
            connect();
        } catch (IOException e) {
            return;
        }
        out.println(enc(bookId) + "\t" + enc(uid == null ? "" : String.valueOf(uid)) + "\t" + enc(payload));
    }

    /** Adds a receiver of (bookId, message) for the messages the other programs send. */
    public void addReceiver(BiConsumer<String, String> receiver) {
        receivers.add(receiver);
    }

    /** The messages received so far, as "bookId TAB message". */
    public List<String> getReceived() {
        return received;
    }

    /** Connects to the relay, starting one in this program when none answers. */
    public synchronized void connect() throws IOException {
        if (out != null) {
            return;
        }
        int port = Integer.getInteger("share.port", 47123);
        Socket socket;
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        } catch (IOException none) {
            share.relay.ShareRelay.start(port);
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread t = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null;) {
                    String[] f = line.split("\t", -1);
                    if (f.length == 3) {
                        String bookId = dec(f[0]);
                        String message = dec(f[2]);
                        received.add(bookId + "\t" + message);
                        for (BiConsumer<String, String> r : receivers) {
                            r.accept(bookId, message);
                        }
                    }
                }
            } catch (IOException e) {
                // relay closed
            }
        }, "share-link");
        t.setDaemon(true);
        t.start();
    }

    /** Applies a received message to the open workbook of that book id, on the event thread. */
    static void apply(final String bookId, final String message) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            for (emo.system.AppContext c : emo.system.AppContext.allContexts) {
                for (emo.doors.DocumentModel d : c.getDocumentManager().getDocuments()) {
                    app.model.sheet.Workbook book = d.getWorkbook();
                    if (book != null && bookId.equals(book.getBookId())) {
                        app.sheet.edit.SheetOpDispatcher.dispatch(book, message, null, 0, 0, 0, 0);
                    }
                }
            }
        });
    }

    private static String enc(String s) {
        return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    private static String dec(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
