package app.sheet.keys;

import app.input.SheetView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The F4 key of the sheet: while a formula is being typed, it cycles the last cell reference
 * through A1, $A$1, A$1 and $A1.
 */
public class ClipPasteHelper {

    private static final Pattern LAST_REF = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)(\\d+)$");

    private ClipPasteHelper() {
    }

    /** F4: cycles the reference before the end of the edited text; opens the editor if closed. */
    public static void handleF4(SheetView view) {
        String text = view.getEditingText();
        if (text == null) {
            FillTask.editCell(view);
            return;
        }
        view.setEditingText(cycleReference(text));
    }

    /** The text with its last reference moved one step along A1, $A$1, A$1, $A1, A1. */
    static String cycleReference(String text) {
        Matcher m = LAST_REF.matcher(text);
        if (!text.startsWith("=") || !m.find()) {
            return text;
        }
        boolean col = !m.group(1).isEmpty();
        boolean row = !m.group(3).isEmpty();
        String next;
        if (!col && !row) {
            next = "$" + m.group(2) + "$" + m.group(4);
        } else if (col && row) {
            next = m.group(2) + "$" + m.group(4);
        } else if (row) {
            next = "$" + m.group(2) + m.group(4);
        } else {
            next = m.group(2) + m.group(4);
        }
        return text.substring(0, m.start()) + next;
    }
}
