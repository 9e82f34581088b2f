/*
 * Keeps one static set, shared by the whole process, of the books that have outline buttons
 * installed.
 */
package app.sheet.edit.outline;

import emo.sheet.SheetTable;
import java.util.HashSet;
import java.util.Set;

/**
 * The outline (group) buttons installed on a workbook with shapes.
 */
public final class OutlineButtons {

    /**
     * Membership follows SheetTable's equals and hashCode, so installing a book twice keeps one
     * entry.
     */
    private static final Set<SheetTable> installed = new HashSet<>();

    private OutlineButtons() {
    }

    public static void install(SheetTable book) {
        installed.add(book);
    }

    public static void uninstall(SheetTable book) {
        installed.remove(book);
    }

    public static boolean isInstalled(SheetTable book) {
        return installed.contains(book);
    }
}
