package app.ui.panel;

import emo.sheet.SheetTable;
import java.util.HashSet;
import java.util.Set;

/**
 * The side panels attached to a workbook.
 */
public final class PanelManager {

    private static final Set<SheetTable> attached = new HashSet<>();

    private PanelManager() {
    }

    public static void attach(SheetTable book) {
        attached.add(book);
    }

    public static boolean isAttached(SheetTable book) {
        return attached.contains(book);
    }

    /** Takes the workbook's panels away. */
    public static void detach(SheetTable book) {
        attached.remove(book);
    }
}
