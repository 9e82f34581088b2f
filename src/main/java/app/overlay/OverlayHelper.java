package app.overlay;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.util.Vector;

/**
 * The manual row page breaks of a workbook's active sheet, as subtotals set them between groups:
 * the sheet keeps them as an ascending Vector of Integer rows (SheetModel.getRowBreaks).
 */
public class OverlayHelper {
    private final Workbook book;

    private OverlayHelper(Workbook book) {
        this.book = book;
    }

    public static OverlayHelper getInstance(Workbook book) {
        return book == null ? null : new OverlayHelper(book);
    }

    /**
     * Removes the breaks the subtotal rows existingRows made (at such a row, or under it with the
     * summary below the data) and adds breaks at the rows ints (either may be null).
     */
    public void updateBreaks(int[] ints, int[] existingRows) {
        SheetModel sheet = book.getActiveSheet();
        if (sheet == null) {
            return;
        }
        Vector breaks = sheet.getRowBreaks() == null ? new Vector() : new Vector(sheet.getRowBreaks());
        if (existingRows != null) {
            for (int row : existingRows) {
                breaks.remove(Integer.valueOf(row));
                breaks.remove(Integer.valueOf(row + 1));
            }
        }
        if (ints != null) {
            for (int row : ints) {
                if (row > 0 && !breaks.contains(Integer.valueOf(row))) {
                    breaks.add(Integer.valueOf(row));
                }
            }
        }
        java.util.Collections.sort(breaks);
        sheet.setRowBreaks(breaks);
    }
}
