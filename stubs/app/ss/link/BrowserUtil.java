package app.ss.link;

import app.common.link.Hyperlink;
import app.model.sheet.SheetModel;
import app.ss.util.mark.LineBreakMark;
import emo.system.AppContext;

/**
 * Stand-in for the system web browser, which this project does not hold: BrowserUtil keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class BrowserUtil {
    static boolean dialogShowing;
    static boolean dialogModal;

    /**
     * What opens an address outside the program: by default the system browser (java.awt.Desktop)
     * where there is one; a test may set its own.
     */
    public static java.util.function.Consumer<String> opener = address -> {
        try {
            if (java.awt.Desktop.isDesktopSupported()
                    && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(new java.net.URI(address));
            }
        } catch (Exception e) {
            emo.system.ErrorLog.log("open " + address, e);
        }
    };

    public static void openAddress(SheetModel sheet, String address) {
    }

    /** Opens the link's address and marks it followed. */
    public static void open(Hyperlink hyperlink) {
        if (hyperlink != null && hyperlink.getAddress() != null && hyperlink.getAddress().length() > 0) {
            opener.accept(hyperlink.getAddress());
            hyperlink.setVisited(true);
        }
    }

    public static void open(LineBreakMark lineBreakMark) {
        open((Hyperlink) lineBreakMark);
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    public static boolean isDialogModal() {
        return dialogModal;
    }

    public static void openUrl(AppContext host, String stringValue) {
    }

    public static void openInternal(AppContext appContext, Object objectValue, LineBreakMark lineBreakMark) {
    }
}
