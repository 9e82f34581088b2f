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

    public static void openAddress(SheetModel sheet, String address) {
    }

    public static void open(Hyperlink hyperlink) {
    }

    public static void open(LineBreakMark lineBreakMark) {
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
