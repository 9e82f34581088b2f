/*
 * Removes a sheet's manual row and column page breaks and returns an undo change that restores
 * them; redo clears them again, and every step sets the sheet's breaks-changed flag.
 */
package app.pagebreak;

import app.model.sheet.SheetModel;

/**
 * Class page breaks used by the sheet program.
 */
public class PageBreaks {
    private final SheetModel sheet;

    PageBreaks(SheetModel sheet) {
        this.sheet = sheet;
    }

    /** The manual page breaks of a sheet. */
    public static PageBreaks forSheet(SheetModel activeSheet) {
        return new PageBreaks(activeSheet);
    }

    /** Removes every manual row and column break; the change puts them back on undo. */
    public emo.doors.undo.Change resetAll() {
        // Copies are taken before the sheet's lists are replaced, so undo restores the breaks as
        // they were; a null list is saved as an empty one.
        final java.util.Vector rows = copy(sheet.getRowBreaks());
        final java.util.Vector columns = copy(sheet.getColumnBreaks());
        sheet.setRowBreaks(new java.util.Vector());
        sheet.setColumnBreaks(new java.util.Vector());
        sheet.setBreaksChanged(true);
        return new emo.doors.undo.Change() {
            @Override
            public boolean undo() {
                // When the base change refuses, the breaks are left untouched and false is
                // returned.
                if (!super.undo()) {
                    return false;
                }
                // Copies again, so the saved lists stay unchanged however often undo and redo
                // alternate.
                sheet.setRowBreaks(copy(rows));
                sheet.setColumnBreaks(copy(columns));
                sheet.setBreaksChanged(true);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                sheet.setRowBreaks(new java.util.Vector());
                sheet.setColumnBreaks(new java.util.Vector());
                sheet.setBreaksChanged(true);
                return true;
            }
        };
    }

    private static java.util.Vector copy(java.util.Vector v) {
        return v == null ? new java.util.Vector() : new java.util.Vector(v);
    }
}
