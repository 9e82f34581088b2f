package app.sheet.action.outline;

import java.awt.Frame;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * Row outline of a sheet (Data, Group and Outline): grouping raises the outline level of the
 * selected rows, ungrouping lowers it, and hiding or showing the detail hides or shows the rows of
 * the group around the active row. The levels are kept per sheet here.
 */
public class OutlineCommands {
    private static final int MAX_LEVEL = 7;
    private static final Map<SheetModel, Map<Integer, Integer>> LEVELS = new WeakHashMap<>();
    private static final Map<SheetModel, Boolean> SUMMARY_BELOW = new WeakHashMap<>();

    private static Map<Integer, Integer> levels(SheetModel sheet) {
        return LEVELS.computeIfAbsent(sheet, s -> new java.util.HashMap<>());
    }

    /** The outline level of a row (0: not grouped). */
    public static int getLevel(SheetModel sheet, int row) {
        Integer level = levels(sheet).get(row);
        return level == null ? 0 : level;
    }

    private static void changeLevels(SheetModel sheet, int delta) {
        Vector selection = sheet.getSelection();
        for (int i = 0; selection != null && i < selection.size(); i++) {
            CellRange range = (CellRange) selection.get(i);
            changeLevels(sheet, range.getStartRow(), range.getEndRow(), delta);
        }
    }

    /** Raises (delta above 0) or lowers the outline level of the rows first..last, within 0..7. */
    public static void changeLevels(SheetModel sheet, int first, int last, int delta) {
        Map<Integer, Integer> levels = levels(sheet);
        for (int r = first; r <= last; r++) {
            int level = Math.max(0, Math.min(MAX_LEVEL, getLevel(sheet, r) + delta));
            if (level == 0) {
                levels.remove(r);
            } else {
                levels.put(r, level);
            }
        }
    }

    /** The rows of the group around the active row: {first, last}, or null outside a group. */
    public static int[] groupAt(SheetModel sheet, int row) {
        int level = getLevel(sheet, row);
        if (level == 0) {
            return null;
        }
        int first = row;
        int last = row;
        while (first > 0 && getLevel(sheet, first - 1) >= level) {
            first--;
        }
        while (getLevel(sheet, last + 1) >= level) {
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
        int[] group = groupAt(sheet, sheet.getActiveRow());
        if (group == null) {
            return;
        }
        for (int r = group[0]; r <= group[1]; r++) {
            sheet.setRowHidden(r, hidden);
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
        // Rows leaving their last group are shown again.
        for (int i = 0; selection != null && i < selection.size(); i++) {
            CellRange range = (CellRange) selection.get(i);
            for (int r = range.getStartRow(); r <= range.getEndRow(); r++) {
                if (getLevel(sheet, r) == 1 && sheet.isRowHidden(r)) {
                    sheet.setRowHidden(r, false);
                }
            }
        }
        changeLevels(sheet, -1);
        refresh(workbook);
    }

    /**
     * Groups the rows of the used range above (or below) each row holding a formula, the summary
     * rows, as one level.
     */
    public static void autoOutline(Workbook workbook, SheetModel sheet) {
        Map<Integer, Integer> levels = levels(sheet);
        levels.clear();
        int last = sheet.getLastRow();
        Vector<Integer> summaries = new Vector<>();
        for (int r = 0; r <= last; r++) {
            boolean summary = false;
            for (int c = 0; c <= 255 && !summary; c++) {
                summary = sheet.getCellValue(r, c) instanceof app.model.sheet.Formula;
            }
            if (summary) {
                summaries.add(r);
            }
        }
        boolean below = isSummaryBelow(sheet);
        for (int i = 0; i < summaries.size(); i++) {
            int r = summaries.get(i);
            int from = below ? (i == 0 ? 0 : summaries.get(i - 1) + 1) : r + 1;
            int to = below ? r - 1 : (i + 1 < summaries.size() ? summaries.get(i + 1) - 1 : last);
            for (int g = from; g <= to; g++) {
                levels.put(g, 1);
            }
        }
        refresh(workbook);
    }

    public static void clearOutline(Workbook workbook, SheetModel sheet) {
        Map<Integer, Integer> levels = levels(sheet);
        for (Integer row : levels.keySet()) {
            sheet.setRowHidden(row, false);
        }
        levels.clear();
        refresh(workbook);
    }

    /** Whether summary rows sit below their detail (the outline setting; true by default). */
    public static boolean isSummaryBelow(SheetModel sheet) {
        return !Boolean.FALSE.equals(SUMMARY_BELOW.get(sheet));
    }

    public static void setSummaryBelow(SheetModel sheet, boolean below) {
        SUMMARY_BELOW.put(sheet, below);
    }

    /** The outline settings: whether summary rows sit below their detail. */
    public static void showSettings(Frame owner, Workbook workbook) {
        SheetModel sheet = workbook.getActiveSheet();
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        javax.swing.JCheckBox below = new javax.swing.JCheckBox("", isSummaryBelow(sheet));
        if (javax.swing.JOptionPane.showConfirmDialog(owner, below, null, javax.swing.JOptionPane.OK_CANCEL_OPTION)
                == javax.swing.JOptionPane.OK_OPTION) {
            setSummaryBelow(sheet, below.isSelected());
        }
    }
}
