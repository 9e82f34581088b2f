package app.sheet.action.outline;

import java.awt.Frame;
import java.util.Vector;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ui.pagenav.PageStateModel;
import emo.doors.CellRange;

/**
 * Row outline of a sheet (Data, Group and Outline): grouping raises the outline level of the
 * selected rows, ungrouping lowers it, and hiding or showing the detail hides or shows the rows of
 * the group around the active row. The levels are kept in the sheet's state, by its row outline
 * (PageStateModel), whose level buttons the view shows.
 */
public class OutlineCommands {
    private static final int MAX_LEVEL = 7;

    /** The row (vertical) or the column outline of the sheet, kept in the sheet's state. */
    public static PageStateModel outline(SheetModel sheet, boolean vertical) {
        return new PageStateModel(sheet.getWorkbook().getSheetState(sheet.getIndex()), vertical);
    }

    /** The outline level of a row (0: not grouped). */
    public static int getLevel(SheetModel sheet, int row) {
        return getLevel(sheet, true, row);
    }

    /** The outline level of a row (vertical) or a column. */
    public static int getLevel(SheetModel sheet, boolean vertical, int index) {
        int[] slots = outline(sheet, vertical).getSlotArray();
        return slots == null || index < 0 || index >= slots.length ? 0 : slots[index];
    }

    /** Keeps the levels (an index past the array has none) as the sheet's row or column outline. */
    private static void setLevels(SheetModel sheet, boolean vertical, int[] levels, int last) {
        // the outline reads one slot past the last index it scans
        int[] slots = levels == null ? new int[last + 3] : java.util.Arrays.copyOf(levels, Math.max(levels.length, last + 3));
        outline(sheet, vertical).commitSlots(sheet, slots);
    }

    /**
     * Moves the row (vertical) or column outline levels from the index on by the count, as whole
     * rows or columns are inserted there (a negative count: deleted); an inserted line is in a
     * group it falls inside. Gives the change that puts the levels back, or null with no outline.
     */
    public static emo.doors.undo.Change shiftLevels(SheetModel sheet, boolean vertical, int from, int by) {
        int[] before = sheet.getWorkbook() == null ? null : outline(sheet, vertical).getSlotArray();
        if (before == null || from >= before.length) {
            return null;
        }
        int[] after = new int[Math.max(from, before.length + by) + 2];
        System.arraycopy(before, 0, after, 0, from);
        for (int i = from; i < before.length; i++) {
            if (i + by >= from) {
                after[i + by] = before[i];
            }
        }
        for (int i = from; i < from + by; i++) {
            after[i] = from == 0 ? 0 : Math.min(before[from - 1], before[from]);
        }
        outline(sheet, vertical).commitSlots(sheet, after);
        return new emo.doors.undo.Change() {
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                outline(sheet, vertical).commitSlots(sheet, before.clone());
                return true;
            }

            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                outline(sheet, vertical).commitSlots(sheet, after.clone());
                return true;
            }
        };
    }

    /**
     * Runs an outline command of the Data menu as one undo step: Undo puts back the levels of both
     * outlines and the rows and columns they hid or showed, Redo the command's.
     */
    public static void undoable(Workbook workbook, SheetModel sheet, Runnable command) {
        undoable(workbook, sheet, command, null);
    }

    /**
     * As undoable(workbook, sheet, command), with the cells the command changes (their snapshot,
     * taken before it) in the same undo step.
     */
    public static void undoable(Workbook workbook, SheetModel sheet, Runnable command, emo.doors.undo.Change cells) {
        int[] rows = levels(sheet, true);
        int[] columns = levels(sheet, false);
        boolean[][] hidden = hidden(sheet, rows.length, columns.length);
        command.run();
        int[] rowsAfter = levels(sheet, true);
        int[] columnsAfter = levels(sheet, false);
        boolean[][] hiddenAfter = hidden(sheet, rows.length, columns.length);
        if (cells == null && java.util.Arrays.equals(rows, rowsAfter) && java.util.Arrays.equals(columns, columnsAfter)
                && java.util.Arrays.deepEquals(hidden, hiddenAfter)) {
            // nothing changed (no group at the cell): no undo step
            return;
        }
        app.ss.util.EmbedSSUtil.postWorkbookEdit(new emo.doors.undo.Change() {
            public boolean undo() {
                if (!super.undo()) {
                    return false;
                }
                put(workbook, sheet, rows, columns, hidden);
                if (cells != null) {
                    cells.undo();
                }
                return true;
            }

            public boolean redo() {
                if (!super.redo()) {
                    return false;
                }
                if (cells != null) {
                    cells.redo();
                }
                put(workbook, sheet, rowsAfter, columnsAfter, hiddenAfter);
                return true;
            }
        }, workbook, "Outline");
    }

    private static int[] levels(SheetModel sheet, boolean vertical) {
        int[] slots = outline(sheet, vertical).getSlotArray();
        return slots == null ? new int[3] : slots.clone();
    }

    /** Whether each of the first rows and columns is hidden. */
    private static boolean[][] hidden(SheetModel sheet, int rows, int columns) {
        boolean[][] hidden = {new boolean[rows], new boolean[columns]};
        for (int r = 0; r < rows; r++) {
            hidden[0][r] = sheet.isRowHidden(r);
        }
        for (int c = 0; c < columns; c++) {
            hidden[1][c] = sheet.isColumnHidden(c);
        }
        return hidden;
    }

    private static void put(Workbook workbook, SheetModel sheet, int[] rows, int[] columns, boolean[][] hidden) {
        outline(sheet, true).commitSlots(sheet, rows.clone());
        outline(sheet, false).commitSlots(sheet, columns.clone());
        Vector[] rowsTo = {new Vector(), new Vector()};
        for (int r = 0; r < hidden[0].length; r++) {
            if (sheet.isRowHidden(r) != hidden[0][r]) {
                rowsTo[hidden[0][r] ? 0 : 1].add(new CellRange(r, 0, r, 0));
            }
        }
        // through the sheet, which computes again the formulas reading the rows hidden or shown
        sheet.setRowsHidden(rowsTo[0], true, 0);
        sheet.setRowsHidden(rowsTo[1], false, 0);
        for (int c = 0; c < hidden[1].length; c++) {
            if (sheet.isColumnHidden(c) != hidden[1][c]) {
                sheet.setColumnHidden(c, hidden[1][c]);
            }
        }
        refresh(workbook);
    }

    /** Whether the range is whole columns: their columns are grouped, not its rows. */
    private static boolean isColumns(CellRange range) {
        return range.getStartRow() == 0 && range.getEndRow() >= 1048575;
    }

    private static void changeLevels(SheetModel sheet, int delta) {
        Vector selection = sheet.getSelection();
        for (int i = 0; selection != null && i < selection.size(); i++) {
            CellRange range = (CellRange) selection.get(i);
            if (isColumns(range)) {
                changeLevels(sheet, false, range.getStartColumn(), range.getEndColumn(), delta);
            } else {
                changeLevels(sheet, true, range.getStartRow(), range.getEndRow(), delta);
            }
        }
    }

    /** Raises (delta above 0) or lowers the outline level of the rows first..last, within 0..7. */
    public static void changeLevels(SheetModel sheet, int first, int last, int delta) {
        changeLevels(sheet, true, first, last, delta);
    }

    private static void changeLevels(SheetModel sheet, boolean vertical, int first, int last, int delta) {
        int[] levels = outline(sheet, vertical).getSlotArray();
        levels = java.util.Arrays.copyOf(levels == null ? new int[0] : levels, Math.max(levels == null ? 0 : levels.length, last + 1));
        for (int r = first; r <= last; r++) {
            levels[r] = Math.max(0, Math.min(MAX_LEVEL, levels[r] + delta));
        }
        setLevels(sheet, vertical, levels, last);
    }

    /** The rows of the group around the active row: {first, last}, or null outside a group. */
    public static int[] groupAt(SheetModel sheet, int row) {
        return groupAt(sheet, true, row);
    }

    /** The rows (vertical) or columns of the group around the index: {first, last}, or null outside a group. */
    private static int[] groupAt(SheetModel sheet, boolean vertical, int index) {
        int level = getLevel(sheet, vertical, index);
        if (level == 0) {
            return null;
        }
        int first = index;
        int last = index;
        while (first > 0 && getLevel(sheet, vertical, first - 1) >= level) {
            first--;
        }
        while (getLevel(sheet, vertical, last + 1) >= level) {
            last++;
        }
        return new int[] {first, last};
    }

    /** Refreshes the workbook and repaints its view, which shows the rows and the outline anew. */
    private static void refresh(Workbook workbook) {
        workbook.refresh();
        if (workbook.getRepainter() != null) {
            workbook.getRepainter().repaint();
        }
    }

    private static void setDetailHidden(Workbook workbook, SheetModel sheet, boolean hidden) {
        int row = sheet.getActiveRow();
        // on a summary row, the group of detail rows beside it (above it, or below with summaries above)
        int detail = isSummaryBelow(sheet) ? row - 1 : row + 1;
        int[] group = groupAt(sheet, getLevel(sheet, detail) > getLevel(sheet, row) ? detail : row);
        boolean rows = group != null;
        if (!rows) {
            // outside a row group: the column group at the active column (or beside its summary column)
            int col = sheet.getActiveColumn();
            int beside = outline(sheet, false).isSecondaryFlag() ? col - 1 : col + 1;
            group = groupAt(sheet, false, getLevel(sheet, false, beside) > getLevel(sheet, false, col) ? beside : col);
        }
        if (group == null) {
            return;
        }
        if (rows) {
            // through the sheet, which computes again the formulas reading the rows (SUBTOTAL 101 to 111)
            sheet.setRowsHidden(new Vector<>(java.util.List.of(new CellRange(group[0], 0, group[1], 0))), hidden, 0);
        }
        for (int i = group[0]; i <= group[1] && !rows; i++) {
            sheet.setColumnHidden(i, hidden);
        }
        refresh(workbook);
    }

    public static void hideDetail(Workbook workbook, SheetModel sheet) {
        setDetailHidden(workbook, sheet, true);
    }

    public static void showDetail(Workbook workbook, SheetModel sheet) {
        setDetailHidden(workbook, sheet, false);
    }

    public static void group(Frame owner, Workbook workbook) {
        changeLevels(workbook.getActiveSheet(), 1);
        refresh(workbook);
    }

    public static void ungroup(Frame owner, Workbook workbook) {
        SheetModel sheet = workbook.getActiveSheet();
        Vector selection = sheet.getSelection();
        Vector shown = new Vector();
        // Rows (columns) leaving their last group are shown again.
        for (int i = 0; selection != null && i < selection.size(); i++) {
            CellRange range = (CellRange) selection.get(i);
            for (int r = range.getStartRow(); r <= range.getEndRow() && !isColumns(range); r++) {
                if (getLevel(sheet, r) == 1 && sheet.isRowHidden(r)) {
                    shown.add(new CellRange(r, 0, r, 0));
                }
            }
            for (int c = range.getStartColumn(); c <= range.getEndColumn() && isColumns(range); c++) {
                if (getLevel(sheet, false, c) == 1 && sheet.isColumnHidden(c)) {
                    sheet.setColumnHidden(c, false);
                }
            }
        }
        // through the sheet, which computes again the formulas reading the rows shown
        sheet.setRowsHidden(shown, false, 0);
        changeLevels(sheet, -1);
        refresh(workbook);
    }

    /**
     * Groups the rows of the used range above (or below) each row whose formulas read other rows,
     * the summary rows, as one level, within the rows the summary's ranges read.
     */
    public static void autoOutline(Workbook workbook, SheetModel sheet) {
        int last = sheet.getLastRow();
        int[] levels = new int[last + 1];
        Vector<Integer> summaries = new Vector<>();
        for (int r = 0; r <= last; r++) {
            // a formula reading its own row only (=B2*2 in row 2) makes no summary row
            int[] reads = rowsRead(sheet, r);
            if (reads != null && (reads[0] != r || reads[1] != r)) {
                summaries.add(r);
            }
        }
        boolean below = isSummaryBelow(sheet);
        for (int i = 0; i < summaries.size(); i++) {
            int r = summaries.get(i);
            int from = below ? (i == 0 ? 0 : summaries.get(i - 1) + 1) : r + 1;
            int to = below ? r - 1 : (i + 1 < summaries.size() ? summaries.get(i + 1) - 1 : last);
            // within the rows its formulas read: a header above the detail stays out
            int[] read = rowsRead(sheet, r);
            if (read != null) {
                from = Math.max(from, read[0]);
                to = Math.min(to, read[1]);
            }
            for (int g = from; g <= to; g++) {
                levels[g] = 1;
            }
        }
        setLevels(sheet, true, levels, last);
        refresh(workbook);
    }

    /** The first and last rows the ranges and cells in the row's formulas read, or null when they read none. */
    private static int[] rowsRead(SheetModel sheet, int row) {
        int[] read = null;
        for (int c = 0; c <= 255; c++) {
            Object v = sheet.getCellValue(row, c);
            emo.doors.value.CellValue[] tokens = v instanceof app.model.sheet.Formula ? ((app.model.sheet.Formula) v).getTokens() : null;
            for (int t = 0; tokens != null && t < tokens.length; t++) {
                int[] rows = tokens[t] instanceof app.sheet.formula.parse.tokens.AreaRef
                        ? new int[] {((app.sheet.formula.parse.tokens.AreaRef) tokens[t]).firstRow, ((app.sheet.formula.parse.tokens.AreaRef) tokens[t]).lastRow}
                        : tokens[t] instanceof app.sheet.formula.token.operand.RefOperand
                        ? new int[] {((app.sheet.formula.token.operand.RefOperand) tokens[t]).row, ((app.sheet.formula.token.operand.RefOperand) tokens[t]).row} : null;
                if (rows != null) {
                    read = read == null ? rows : new int[] {Math.min(read[0], rows[0]), Math.max(read[1], rows[1])};
                }
            }
        }
        return read;
    }

    public static void clearOutline(Workbook workbook, SheetModel sheet) {
        int[] levels = outline(sheet, true).getSlotArray();
        Vector shown = new Vector();
        for (int r = 0; levels != null && r < levels.length; r++) {
            if (levels[r] != 0 && sheet.isRowHidden(r)) {
                shown.add(new CellRange(r, 0, r, 0));
            }
        }
        sheet.setRowsHidden(shown, false, 0);
        setLevels(sheet, true, null, 0);
        // and the column outline (whole columns grouped)
        int[] columns = outline(sheet, false).getSlotArray();
        for (int c = 0; columns != null && c < columns.length; c++) {
            if (columns[c] != 0) {
                sheet.setColumnHidden(c, false);
            }
        }
        setLevels(sheet, false, null, 0);
        refresh(workbook);
    }

    /** Whether summary rows sit below their detail (the outline setting; true by default). */
    public static boolean isSummaryBelow(SheetModel sheet) {
        return outline(sheet, true).isPrimaryFlag();
    }

    /** Keeps the setting in the row outline's state, where the subtotals put theirs. */
    public static void setSummaryBelow(SheetModel sheet, boolean below) {
        outline(sheet, true).setPrimaryFlag(below);
    }

    /** The outline settings: whether summary rows sit below their detail. */
    public static void showSettings(Frame owner, Workbook workbook) {
        SheetModel sheet = workbook.getActiveSheet();
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        javax.swing.JCheckBox below = new javax.swing.JCheckBox("Summary rows below detail", isSummaryBelow(sheet));
        if (javax.swing.JOptionPane.showConfirmDialog(owner, below, "Outline Settings", javax.swing.JOptionPane.OK_CANCEL_OPTION)
                == javax.swing.JOptionPane.OK_OPTION) {
            setSummaryBelow(sheet, below.isSelected());
        }
    }
}
