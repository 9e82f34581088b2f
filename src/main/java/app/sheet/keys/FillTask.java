package app.sheet.keys;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;
import emo.doors.CellRange;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The sheet actions behind the keys that KeyDispatcher decodes: cursor moves, paging, Enter and
 * Tab, editing, deleting, quick values and formats. A code is the key code plus 4096 for a key
 * event, plus Shift 256, Ctrl 512 and Alt 2048 (see KeyDispatcher).
 */
public class FillTask {

    static final int SHIFT = 256;
    static final int CTRL = 512;
    static final int ALT = 2048;
    static final int MAX_ROW = 1048575;
    static final int MAX_COLUMN = 16383;

    private FillTask() {
    }

    /** F9: recalculates the workbook (Shift+F9 too; the sheet is part of it). */
    public static void recalculate(SheetView view, int code) {
        Workbook book = view.getWorkbook();
        if (book != null) {
            // as Tools, Recalculate (563): computes every formula, also while calculation is manual
            app.calc.Recalculator.recalcReset(book);
        }
        view.repaint();
    }

    /** Shift+F2: edits the active cell's comment, or inserts one (Insert > Edit Comment's path); other codes open the cell editor. */
    public static void handleCommentKey(SheetView view, int code) {
        if ((code & 0xFF) == 113) {
            app.chart.menu.FormatMenuHandler handler = new app.chart.menu.FormatMenuHandler();
            handler.setMainControl(view.getAppContext());
            handler.editComment();
            return;
        }
        editCell(view);
    }

    /** Page Up: moves the cursor up by one screen of rows (Shift extends the selection); Ctrl+Page Up shows the sheet before. */
    public static void pageUp(SheetView view, int code) {
        if ((code & (CTRL | ALT)) == CTRL) {
            view.getTabBar().selectPreviousSheet();
            return;
        }
        int rows = Math.max(1, view.getBottomRow(0) - view.getTopRow(0));
        moveTo(view, view.getActiveRow() - rows, view.getActiveColumn(), (code & SHIFT) != 0);
    }

    /** Page Down: moves the cursor down by one screen of rows (Shift extends the selection); Ctrl+Page Down shows the sheet after. */
    public static void pageDown(SheetView view, int code, long when) {
        if ((code & (CTRL | ALT)) == CTRL) {
            view.getTabBar().selectNextSheet();
            return;
        }
        int rows = Math.max(1, view.getBottomRow(0) - view.getTopRow(0));
        moveTo(view, view.getActiveRow() + rows, view.getActiveColumn(), (code & SHIFT) != 0);
    }

    /** Ctrl+Shift+* and the like: selects the current region around the active cell. */
    public static void selectSpecial(SheetView view, int code) {
        SheetModel sheet = view.getSheet();
        if (sheet == null) {
            return;
        }
        int top = view.getActiveRow();
        int left = view.getActiveColumn();
        int bottom = top;
        int right = left;
        boolean grown = true;
        while (grown) {
            grown = false;
            if (top > 0 && rowHasValue(sheet, top - 1, left, right)) { top--; grown = true; }
            if (bottom < MAX_ROW && rowHasValue(sheet, bottom + 1, left, right)) { bottom++; grown = true; }
            if (left > 0 && columnHasValue(sheet, left - 1, top, bottom)) { left--; grown = true; }
            if (right < MAX_COLUMN && columnHasValue(sheet, right + 1, top, bottom)) { right++; grown = true; }
        }
        view.getSelector().selectRangeWithActive(new CellRange(top, left, bottom, right), view.getActiveRow(), view.getActiveColumn(), true);
    }

    private static boolean rowHasValue(SheetModel sheet, int row, int c0, int c1) {
        for (int c = Math.max(0, c0 - 1); c <= Math.min(MAX_COLUMN, c1 + 1); c++) {
            if (hasValue(sheet, row, c)) {
                return true;
            }
        }
        return false;
    }

    private static boolean columnHasValue(SheetModel sheet, int column, int r0, int r1) {
        for (int r = Math.max(0, r0 - 1); r <= Math.min(MAX_ROW, r1 + 1); r++) {
            if (hasValue(sheet, r, column)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasValue(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        return v != null && !"".equals(v.toString());
    }

    /** Ctrl+; puts today's date, Ctrl+Shift+; the time, Alt+= a SUM of the cells above (of a selected block, AutoSum's). */
    public static void insertQuickValue(SheetView view, int code) {
        String text;
        if ((code & ALT) != 0) {
            CellRange[] ranges = view.getSelector().getRanges();
            if (!view.isEditing() && ranges.length == 1 && (ranges[0].getStartRow() < ranges[0].getEndRow()
                    || ranges[0].getStartColumn() < ranges[0].getEndColumn())) {
                // a selected block: AutoSum's sums below it (FormatMenuHandler.autoSum)
                app.chart.menu.FormatMenuHandler handler = new app.chart.menu.FormatMenuHandler();
                handler.setMainControl(view.getContext());
                handler.autoSum();
                return;
            }
            int row = view.getActiveRow();
            int column = view.getActiveColumn();
            SheetModel sheet = view.getSheet();
            int top = row;
            while (sheet != null && top > 0 && hasValue(sheet, top - 1, column)) {
                top--;
            }
            text = top < row ? "=SUM(" + columnName(column) + (top + 1) + ":" + columnName(column) + row + ")" : "=SUM()";
        } else if ((code & SHIFT) != 0) {
            text = new SimpleDateFormat("H:mm").format(new Date());
        } else {
            text = new SimpleDateFormat("yyyy/M/d").format(new Date());
        }
        if (view.isEditing()) {
            // while typing it goes in at the caret (over the selected text)
            view.getInputField().replaceSelection(text);
        } else {
            view.setEditingText(text);
        }
    }

    static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    /** Ctrl+Shift+1 to 6 and Ctrl+Shift+~: gives the selected cells a number format. */
    public static void applyNumberFormat(SheetView view, int code) {
        String format;
        switch (code & 0xFF) {
            case 49: format = "#,##0.00"; break;
            case 50: format = "h:mm AM/PM"; break;
            case 51: format = "d-mmm-yy"; break;
            case 52: format = "\u00A5#,##0.00"; break;
            case 53: format = "0%"; break;
            case 54: format = "0.00E+00"; break;
            default: format = "General"; break;
        }
        SheetModel sheet = view.getSheet();
        // a protected sheet's cells keep their format, as the format commands leave them (CellFormatActions)
        if (sheet == null || sheet.isProtected()) {
            return;
        }
        CellStyle changes = new CellStyle(sheet);
        changes.numberFormat = format;
        changes.numberFormatSet = true;
        // one undo step, as Ctrl+5 (whole rows or columns keep it for the cells typed later)
        app.ss.util.EmbedSSUtil.fireUndoableEdit(app.conditional.CellFormatActions.overlayStyle(
                app.conditional.CellFormatActions.selectedSheets(sheet), sheet.getSelectedRanges(), changes),
                view.getWorkbook(), "format");
        view.repaint();
    }

    /**
     * Enter and Tab: ends an edit in progress and moves down (Enter) or right (Tab), within a
     * selected block; Shift moves the other way. Ctrl+Enter puts the edited text into every
     * selected cell and stays.
     */
    public static void handleEnterTab(SheetView view, int code) {
        boolean tab = (code & 0xFF) == 9;
        boolean back = (code & SHIFT) != 0;
        if ((code & CTRL) != 0 && !tab) {
            String text = view.getEditingText();
            CellRange range = view.getSelector().getRanges()[0];
            view.stopCellEdit();
            SheetModel sheet = view.getSheet();
            if (text != null && sheet != null) {
                for (int r = range.getStartRow(); r <= Math.min(range.getEndRow(), range.getStartRow() + 9999); r++) {
                    for (int c = range.getStartColumn(); c <= Math.min(range.getEndColumn(), range.getStartColumn() + 999); c++) {
                        sheet.setCellValue(r, c, text);
                    }
                }
            }
            view.repaint();
            return;
        }
        int row = view.isEditing() ? view.getEditRow() : view.getActiveRow();
        int column = view.isEditing() ? view.getEditColumn() : view.getActiveColumn();
        CellRange[] ranges = view.getSelector().getRanges();
        CellRange block = ranges[ranges.length - 1];
        view.stopCellEdit();
        if (ranges.length == 1 && (block.getStartRow() < block.getEndRow() || block.getStartColumn() < block.getEndColumn())) {
            if (view.isEditing()) {
                // an entry sent back (a formula's mistake, a validation warning) keeps its cell
                return;
            }
            // in a selected block the cursor moves within it, the block staying: Enter down the
            // column and on to the next column's top, Tab along the row and on to the next row's
            // start, from the last cell back to the first; Shift goes the other way
            long rows = block.getEndRow() - block.getStartRow() + 1;
            long columns = block.getEndColumn() - block.getStartColumn() + 1;
            long at = tab ? (row - block.getStartRow()) * columns + column - block.getStartColumn()
                    : (column - block.getStartColumn()) * rows + row - block.getStartRow();
            at = Math.floorMod(at + (back ? -1 : 1), rows * columns);
            view.getSelector().selectRangeWithActive(block, block.getStartRow() + (int) (tab ? at / columns : at % rows),
                    block.getStartColumn() + (int) (tab ? at % columns : at / rows), true);
            return;
        }
        if (tab) {
            view.setActiveCell(0, row, column + (back ? -1 : 1));
        } else {
            view.setActiveCell(0, row + (back ? -1 : 1), column);
        }
    }

    /** End: moves to the last used column of the row; Ctrl+End to the last used cell. */
    public static void moveEnd(SheetView view, int code) {
        SheetModel sheet = view.getSheet();
        if (sheet == null) {
            return;
        }
        int row = (code & CTRL) != 0 ? Math.max(0, sheet.getLastRow()) : view.getActiveRow();
        int column = Math.max(0, sheet.getLastColumn());
        while ((code & CTRL) == 0 && column > 0 && !hasValue(sheet, row, column)) {
            column--;
        }
        moveTo(view, row, column, (code & SHIFT) != 0);
    }

    /** Home: moves to the first column of the row; Ctrl+Home to A1. */
    public static void moveHome(SheetView view, int code) {
        int row = (code & CTRL) != 0 ? 0 : view.getActiveRow();
        moveTo(view, row, 0, (code & SHIFT) != 0);
    }

    /** An arrow key: moves the cursor one cell; Shift extends the selection. */
    public static void moveArrow(SheetView view, int code) {
        int[] d = direction(code);
        moveTo(view, view.getActiveRow() + d[0], view.getActiveColumn() + d[1], (code & SHIFT) != 0);
    }

    /**
     * Ctrl+arrow: moves to the edge of the block of filled cells in that direction, or to the
     * next filled cell, or to the sheet's edge; Shift extends the selection.
     */
    public static void moveToEdge(SheetView view, int code) {
        int[] d = direction(code);
        SheetModel sheet = view.getSheet();
        // Shift extends from the selection's moving end, as Shift+arrow does
        int row = (code & SHIFT) != 0 ? view.getSelectionEndRow() : view.getActiveRow();
        int column = (code & SHIFT) != 0 ? view.getSelectionEndColumn() : view.getActiveColumn();
        int startRow = row;
        int startColumn = column;
        if (sheet != null && (d[0] != 0 || d[1] != 0)) {
            int lastRow = Math.max(sheet.getLastRow(), row);
            int lastColumn = Math.max(sheet.getLastColumn(), column);
            boolean filled = hasValue(sheet, row, column) && inside(row + d[0], column + d[1], MAX_ROW, MAX_COLUMN)
                    && hasValue(sheet, row + d[0], column + d[1]);
            while (inside(row + d[0], column + d[1], MAX_ROW, MAX_COLUMN)) {
                int r = row + d[0];
                int c = column + d[1];
                boolean v = hasValue(sheet, r, c);
                if (filled ? !v : v) {
                    if (!filled) {
                        row = r;
                        column = c;
                    }
                    break;
                }
                row = r;
                column = c;
                if (!filled && (row > lastRow || column > lastColumn)) {
                    row = d[0] > 0 ? MAX_ROW : row;
                    column = d[1] > 0 ? MAX_COLUMN : column;
                    break;
                }
            }
        }
        // a hidden row or column it stops on is passed back over towards the start, as the arrows keep off them
        while ((row != startRow || column != startColumn) && (d[0] != 0 ? view.getRowHeight(row) : view.getColumnWidth(column)) == 0) {
            row -= d[0];
            column -= d[1];
        }
        moveTo(view, row, column, (code & SHIFT) != 0);
    }

    private static boolean inside(int row, int column, int maxRow, int maxColumn) {
        return row >= 0 && column >= 0 && row <= maxRow && column <= maxColumn;
    }

    /** {row step, column step} of an arrow code: 37 left, 38 up, 39 right, 40 down. */
    private static int[] direction(int code) {
        switch (code & 0xFF) {
            case 37: return new int[] {0, -1};
            case 38: return new int[] {-1, 0};
            case 39: return new int[] {0, 1};
            case 40: return new int[] {1, 0};
            default: return new int[] {0, 0};
        }
    }

    private static void moveTo(SheetView view, int row, int column, boolean extend) {
        if (view.isEditing()) {
            view.stopCellEdit();
        }
        row = Math.max(0, Math.min(MAX_ROW, row));
        column = Math.max(0, Math.min(MAX_COLUMN, column));
        if (extend) {
            view.extendSelection(row, column);
        } else {
            view.setActiveCell(0, row, column);
        }
    }

    /** F2: opens the cell editor on the active cell. */
    public static void editCell(SheetView view) {
        if (!view.isEditing()) {
            view.startEditing(view.getActiveRow(), view.getActiveColumn(), (MouseEvent) null);
        }
    }

    /** F6: gives the focus to the next pane; the view has one, which takes the focus. */
    public static void switchPane(SheetView view, int code) {
        view.requestFocusInWindow();
    }

    /** Delete: clears the values of the selected cells. */
    public static void deleteContent(SheetView view, int code) {
        SheetModel sheet = view.getSheet();
        if (sheet == null) {
            return;
        }
        for (CellRange range : view.getSelector().getRanges()) {
            int lastRow = Math.min(range.getEndRow(), Math.max(range.getStartRow(), sheet.getLastRow()));
            int lastColumn = Math.min(range.getEndColumn(), Math.max(range.getStartColumn(), sheet.getLastColumn()));
            for (int r = range.getStartRow(); r <= lastRow; r++) {
                for (int c = range.getStartColumn(); c <= lastColumn; c++) {
                    sheet.setCellValue(r, c, (String) null);
                }
            }
        }
        view.repaint();
    }

    /** Shift+Backspace: reduces the selection to the active cell. */
    public static void selectActiveCell(SheetView view) {
        view.setActiveCell(0, view.getActiveRow(), view.getActiveColumn());
    }

    /** Ctrl+Backspace: scrolls the active cell into view. */
    public static void showActiveCell(SheetView view) {
        view.ensureVisible(0, view.getActiveRow(), view.getActiveColumn());
    }

    /** Ctrl+5: turns strikethrough on or off for the selected cells, after the active cell. */
    public static void toggleStrikethrough(SheetView view) {
        SheetModel sheet = view.getSheet();
        if (sheet == null || sheet.isProtected()) {
            return;
        }
        CellStyle active = sheet.getCellStyle(view.getActiveRow(), view.getActiveColumn());
        CellStyle changes = new CellStyle(sheet);
        changes.strike = active != null && active.strike != 0 ? 0 : 1;
        changes.strikeSet = true;
        // one undo step, as Ctrl+B, Ctrl+I and Ctrl+U (CellFormatActions)
        app.ss.util.EmbedSSUtil.fireUndoableEdit(app.conditional.CellFormatActions.overlayStyle(
                app.conditional.CellFormatActions.selectedSheets(sheet), sheet.getSelectedRanges(), changes),
                view.getWorkbook(), "format");
        view.repaint();
    }
}
