package emo.ss1.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.RangeHighlighter;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * The share check of the spreadsheet: whether a workbook is shared with other programs, and
 * whether an insert or removal may run in it (in a shared workbook, not over the ranges another
 * program holds).
 */
public class ShareCheck {

    /** Whether the workbook is shared: its own share state, or its program shares it (share mode). */
    public static boolean isShared(Workbook workbook) {
        return workbook != null && (workbook.isShared()
                || workbook.getApplication() != null && workbook.getApplication().getShareMode() != 0);
    }

    public static int checkProtection(SheetModel sheetModel, int row, int column, int width, int height) {
        return 0;
    }

    /** The ranges other programs hold in a shared workbook, or null when the book is not shared. */
    private static RangeHighlighter held(Workbook workbook) {
        return isShared(workbook) && workbook.getHandler() instanceof RangeHighlighter ? (RangeHighlighter) workbook.getHandler() : null;
    }

    /** Whether cells may be inserted at the ranges: yes, unless another program holds one of them. */
    public static boolean canInsertCells(Workbook workbook, int flags, Vector ranges) {
        RangeHighlighter held = held(workbook);
        return workbook != null && (held == null || ranges == null
                || held.canPlace((CellRange[]) ranges.toArray(new CellRange[ranges.size()])));
    }

    /** Whether columns may be inserted at column {@code column}: yes, unless a held range lies at or right of it. */
    public static boolean canInsertColumn(Workbook workbook, SheetModel sheetModel, int column, int count) {
        RangeHighlighter held = held(workbook);
        return workbook != null && (held == null || held.isClearOfRows(workbook, sheetModel, column, 0));
    }

    /** Whether the columns of the ranges may be removed: yes, unless a held range lies at or right of them. */
    public static boolean canRemoveColumns(Workbook workbook, SheetModel[] sheetModels, int flags, Vector ranges) {
        RangeHighlighter held = held(workbook);
        if (workbook == null || held == null || ranges == null) {
            return workbook != null;
        }
        for (Object range : ranges) {
            if (range instanceof CellRange && !held.isClearOfRows(workbook,
                    sheetModels != null && sheetModels.length > 0 ? sheetModels[0] : null, ((CellRange) range).getStartColumn(), 0)) {
                return false;
            }
        }
        return true;
    }
}
