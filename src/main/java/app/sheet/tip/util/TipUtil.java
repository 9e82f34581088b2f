package app.sheet.tip.util;

import emo.sheet.SheetTable;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows short tips about a workbook (the text shown in the status bar of its window).
 */
public final class TipUtil {

    private static final Map<SheetTable, String> tips = new HashMap<>();

    private TipUtil() {
    }

    /** Shows the tip for the workbook; a null text takes the tip away. */
    public static void show(SheetTable book, String text) {
        if (text == null) {
            tips.remove(book);
        } else {
            tips.put(book, text);
        }
    }

    public static String getTip(SheetTable book) {
        return tips.get(book);
    }
}
