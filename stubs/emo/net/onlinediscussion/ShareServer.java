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
 * stubs (share.relay.ShareRelay) on this machine; each program (main window) has its own.
 * deliverToAll sends an edit message of a book to the other programs sharing it; the messages
 * they send, with the data they carry (the uid), are applied by the edit dispatcher to the open
 * workbook of that book id in the program, and handed to the receivers added. When no relay
 * answers on the port (system property share.port, default 47123), one is started here. The
 * link closes with its window.
 */
public class ShareServer {

    private static final java.util.Map<Object, ShareServer> links = new java.util.IdentityHashMap<>();

    /** The owner window of the program this link serves (null: every program of this process). */
    private final Object owner;
    private PrintWriter out;
    private Socket socket;
    private final List<BiConsumer<String, String>> receivers = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    private ShareServer(Object owner) {
        this.owner = owner;
    }

    /** The link of the program whose main window is frame: each program has its own. */
    public static synchronized ShareServer instance(Object frame) {
        ShareServer link = links.get(frame);
        if (link == null) {
            link = new ShareServer(frame);
            links.put(frame, link);
            if (frame instanceof java.awt.Window) {
                final ShareServer closing = link;
                ((java.awt.Window) frame).addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosed(java.awt.event.WindowEvent e) {
                        closing.close();
                    }
                });
            }
        }
        return link;
    }

    /** Closes the link to the relay; the program no longer shares. */
    public synchronized void close() {
        synchronized (ShareServer.class) {
            links.remove(owner);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        out = null;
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
        out.println(enc(bookId) + "\t" + enc(encodeData(uid)) + "\t" + enc(payload));
    }

    /**
     * The data an edit message carries (its uid: the cell value and its style, or one object) as
     * text. Plain values (text, numbers, truth values) keep their type, a formula goes as its text
     * (entered again where it arrives); anything else (a style, an object of the program) goes as
     * null.
     */
    static String encodeData(Object uid) {
        if (!(uid instanceof Object[])) {
            return "V," + enc(encodeValue(uid));
        }
        StringBuilder sb = new StringBuilder("A");
        for (Object o : (Object[]) uid) {
            sb.append(',').append(enc(encodeValue(o)));
        }
        return sb.toString();
    }

    /** The data of encodeData back: an Object[] or one object. */
    static Object decodeData(String text) {
        String[] f = text.split(",", -1);
        if (f.length < 2) {
            return null;
        }
        if (f[0].equals("V")) {
            return decodeValue(dec(f[1]));
        }
        Object[] data = new Object[f.length - 1];
        for (int i = 1; i < f.length; i++) {
            data[i - 1] = decodeValue(dec(f[i]));
        }
        return data;
    }

    private static String encodeValue(Object o) {
        if (o instanceof String) {
            return "s" + o;
        }
        if (o instanceof Number) {
            return "d" + ((Number) o).doubleValue();
        }
        if (o instanceof Boolean) {
            return "b" + o;
        }
        if (o instanceof app.model.sheet.Formula && ((app.model.sheet.Formula) o).getText() != null) {
            return "f" + ((app.model.sheet.Formula) o).getText();
        }
        return "n";
    }

    private static Object decodeValue(String v) {
        switch (v.isEmpty() ? 'n' : v.charAt(0)) {
            case 's':
                return v.substring(1);
            case 'd':
                return Double.valueOf(v.substring(1));
            case 'b':
                return Boolean.valueOf(v.substring(1));
            case 'f':
                return new FormulaText(v.substring(1));
            default:
                return null;
        }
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
                        apply(owner, bookId, message, decodeData(dec(f[1])));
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

    /**
     * Applies a received message to the open workbook of that book id in the program owning the
     * link (every program of this process when it has no window), on the event thread.
     */
    static void apply(final Object owner, final String bookId, final String message, final Object data) {
        javax.swing.SwingUtilities.invokeLater(() -> {
            for (emo.system.AppContext c : emo.system.AppContext.allContexts) {
                if (owner != null && c.getMainFrame() != owner) {
                    continue;
                }
                for (emo.doors.DocumentModel d : c.getDocumentManager().getDocuments()) {
                    app.model.sheet.Workbook book = d.getWorkbook();
                    if (book != null && bookId.equals(book.getBookId())) {
                        app.sheet.edit.SheetOpDispatcher.dispatch(book, message, formulaOf(book, message, data), 0, 0, 0, 0);
                    }
                }
            }
        });
    }

    /** A formula's text as it travels. */
    private static final class FormulaText {
        final String text;

        FormulaText(String text) {
            this.text = text;
        }
    }

    /**
     * The data of a message with the formula it carries entered on the sheet of the message (the
     * first sheet index the message names), as the edit dispatcher takes it: {formula, style,
     * values}. A text that doesn't parse there arrives as text.
     */
    private static Object formulaOf(app.model.sheet.Workbook book, String message, Object data) {
        if (!(data instanceof Object[]) || ((Object[]) data).length == 0 || !(((Object[]) data)[0] instanceof FormulaText)) {
            return data;
        }
        String text = ((FormulaText) ((Object[]) data)[0]).text;
        try {
            int[] sheets = app.persist.ShareMessages.decodeIntArray(message);
            app.model.sheet.SheetModel sheet = book.getSheet(sheets.length > 0 ? sheets[0] : 0);
            return new Object[] {app.sheet.formula.FormulaEvaluator.evaluateObject(text, sheet, (short) 0), null, null};
        } catch (Exception e) {
            return new Object[] {text, null};
        }
    }

    private static String enc(String s) {
        return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    private static String dec(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
