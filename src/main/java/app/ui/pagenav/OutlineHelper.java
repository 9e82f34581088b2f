package app.ui.pagenav;

import app.input.SheetView;
import app.sheet.action.outline.OutlineCommands;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.sheet.SheetTable;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The row outline of a sheet as subtotals and the outline buttons use it; the levels are kept by
 * OutlineCommands (Data, Group and Outline).
 */
public class OutlineHelper {
    public static PageStateModel topOutline;

    /** The target sheet takes the source's row and column outline: a copied sheet keeps its groups. */
    public static Change swapOutlineRanges(SheetModel source, SheetModel target) {
        // the groups are made anew from the levels (which rows and columns hold data counts)
        for (int v = 0; v < 2; v++) {
            int[] levels = OutlineCommands.outline(source, v == 0).getSlotArray();
            if (levels != null) {
                OutlineCommands.outline(target, v == 0).commitSlots(target, levels.clone());
            }
        }
        return null;
    }

    /** The rows of the range leave the outline (subtotals removed or made again): shown, at level 0. */
    public static void setOutlineFromRange(SheetView sheetView, SheetModel grid, CellRange selection) {
        for (int r = selection.getStartRow(); r <= selection.getEndRow(); r++) {
            if (OutlineCommands.getLevel(grid, r) != 0 && grid.isRowHidden(r)) {
                grid.setRowHidden(r, false);
            }
        }
        OutlineCommands.changeLevels(grid, selection.getStartRow(), selection.getEndRow(), -8);
    }

    /** Whether a row of the range is hidden (a collapsed outline or filter). */
    public static boolean hasHiddenRowsInRange(SheetModel sheetModel, CellRange selection) {
        for (int r = selection.getStartRow(); r <= selection.getEndRow(); r++) {
            if (sheetModel.isRowHidden(r)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the sheet state holds groups of rows. */
    public static boolean hasRowOutline(CellData cellData) {
        return new PageStateModel(cellData, true).getItemCount() > 0;
    }

    /** Subtotals replacing the current ones: the old outline goes, summary rows below (or above) the detail. */
    public static void setOutlineCollapsed(SheetView view, SheetModel sheet, boolean below) {
        OutlineCommands.clearOutline(sheet.getWorkbook(), sheet);
        OutlineCommands.setSummaryBelow(sheet, below);
    }

    /** Each interval {first, last} of rows becomes a group one level deeper; the view shows it. */
    public static void applyOutlineIntervals(SheetView view, SheetModel sheet, Vector intervals) {
        for (int i = 0; i < intervals.size(); i++) {
            int[] rows = (int[]) intervals.get(i);
            OutlineCommands.changeLevels(sheet, rows[0], rows[1], 1);
        }
        view.repaint();
    }

    /**
     * Paints the row outline in the row header: a line beside the rows of each level, and at the
     * end of each group a box, "+" when its rows are hidden, "-" when they show.
     */
    public static void paintRowOutline(SheetView view, Graphics g) {
        SheetModel sheet = view.getSheet();
        int bottom = view.getBottomRow(0);
        g.setColor(Color.GRAY);
        for (int r = Math.max(0, view.getTopRow(0)); r <= bottom + 1; r++) {
            int level = OutlineCommands.getLevel(sheet, r);
            int before = OutlineCommands.getLevel(sheet, r - 1);
            Rectangle cell = view.getCellBounds(r, view.getLeftColumn(0));
            for (int l = 1; l <= level && r <= bottom; l++) {
                g.drawLine(l * 6 - 3, cell.y, l * 6 - 3, cell.y + cell.height - 1);
            }
            if (before > level) {
                // the group of level before ends above this row
                int x = before * 6 - 6;
                g.drawRect(x, cell.y + 1, 6, 6);
                g.drawLine(x + 2, cell.y + 4, x + 4, cell.y + 4);
                if (sheet.isRowHidden(r - 1)) {
                    g.drawLine(x + 3, cell.y + 3, x + 3, cell.y + 5);
                }
            }
        }
    }

    /** After a fill the groups of the active sheet's outline are made anew from its levels. */
    public static Change buildOutlineRanges(Workbook workbook, int textLength) {
        return swapOutlineRanges(workbook.getActiveSheet(), workbook.getActiveSheet());
    }

    /** The views show the outline anew: their level buttons follow the levels when painted. */
    public static void refresh(SheetTable sheetTable) {
        if (sheetTable.getRepainter() != null) {
            sheetTable.getRepainter().repaint();
        }
    }

    /** The level button tag: the rows of the outline at level tag or deeper hide, the others show. */
    public static void showOutlineLevelRows(SheetView host, Object activeSheet, int tag) {
        showOutlineLevel(host, (SheetModel) activeSheet, true, tag);
    }

    /** The same for the columns of the column outline. */
    public static void showOutlineLevelColumns(SheetView host, Object activeSheet, int tag) {
        showOutlineLevel(host, (SheetModel) activeSheet, false, tag);
    }

    private static void showOutlineLevel(SheetView host, SheetModel sheet, boolean vertical, int tag) {
        int[] levels = OutlineCommands.outline(sheet, vertical).getSlotArray();
        Vector[] rows = {new Vector(), new Vector()};
        for (int i = levels == null ? -1 : levels.length - 1; i >= 0; i--) {
            boolean hide = levels[i] >= tag;
            if (levels[i] != 0 && (vertical ? sheet.isRowHidden(i) : sheet.isColumnHidden(i)) != hide) {
                if (vertical) {
                    rows[hide ? 0 : 1].add(new CellRange(i, 0, i, 0));
                } else {
                    sheet.setColumnHidden(i, hide);
                }
            }
        }
        // through the sheet, which computes again the formulas reading the rows hidden or shown
        sheet.setRowsHidden(rows[0], true, 0);
        sheet.setRowsHidden(rows[1], false, 0);
        host.repaint();
    }

    public static boolean isRestricted(int sheetKey) {
        return false;
    }
}
