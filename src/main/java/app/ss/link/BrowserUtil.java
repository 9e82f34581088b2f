package app.ss.link;

import app.common.link.Hyperlink;
import app.model.sheet.SheetModel;
import app.ss.util.mark.LineBreakMark;
import emo.system.AppContext;

/**
 * Class browser util used by the sheet program.
 */
public class BrowserUtil {
    static boolean dialogShowing;
    static boolean dialogModal;

    public static void openAddress(SheetModel sheetModel, String stringValue) {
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

    public static void openUrl(AppContext appContext, String stringValue) {
    }

    public static void openInternal(AppContext appContext, Object objectValue, LineBreakMark lineBreakMark) {
    }
}
