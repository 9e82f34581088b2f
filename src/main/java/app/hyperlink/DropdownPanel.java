package app.hyperlink;

import app.model.sheet.SheetModel;
import app.ss.util.ValueUtil;

/**
 * Range helpers of the live links: the text a link shows for its source range, and the repaint
 * of a target range after a link wrote into it.
 */
public final class DropdownPanel {

    private DropdownPanel() {
    }

    /** Marks the rows of the block of width by height cells at (row, column) for repaint. */
    public static void refreshRange(int column, int row, int width, int height, SheetModel sheet) {
        if (sheet == null) {
            return;
        }
        sheet.refreshRows(row, row + Math.max(1, height) - 1);
        sheet.fireChange(16777216L);
    }

    /** The absolute reference of the block with its sheet, such as Sheet1!$A$1:$B$3. */
    public static String getReference(SheetModel sheet, int column, int row, int width, int height) {
        String range = ValueUtil.formatRangeText(0, 0, column, row, width, height, false, true);
        if (sheet == null || sheet.getName() == null) {
            return range;
        }
        String name = sheet.getName();
        if (!name.matches("[A-Za-z_\\p{IsHan}][\\w\\p{IsHan}.]*")) {
            name = "'" + name.replace("'", "''") + "'";
        }
        return name + "!" + range;
    }
}
