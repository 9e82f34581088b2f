package app.draw.layer;

import emo.sheet.SheetTable;
import java.util.HashSet;
import java.util.Set;

/**
 * The drawing layers attached to a workbook.
 */
public final class ShapeLayers {

    private static final Set<SheetTable> attached = new HashSet<>();

    private ShapeLayers() {
    }

    public static void attach(SheetTable book) {
        attached.add(book);
    }

    public static boolean isAttached(SheetTable book) {
        return attached.contains(book);
    }

    /** Takes the workbook's layers away. */
    public static void detach(SheetTable book) {
        attached.remove(book);
    }
}
