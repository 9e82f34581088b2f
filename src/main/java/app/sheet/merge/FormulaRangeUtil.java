/*
 * Gathers static helpers for consolidation and fill ranges: formula text of a range, building,
 * ordering and checking range references, and fill variants (aggregate, increment, range, series,
 * linked) over a workbook and a vector of references. Of these, copyRanges is the one that passes
 * work on, handing the source and target books and sheet arrays with the flag to FillTask.
 */
package app.sheet.merge;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.overlay.SheetRangeRef;
import emo.ebeans.ERange;
import java.util.Vector;

/**
 * FormulaRangeUtil of the sheet (app.sheet.merge).
 */
public class FormulaRangeUtil {

    public static String getFormulaText(ERange p0) {
        return null;
    }

    public static SheetRangeRef buildRangeRef(Workbook p0, ERange p1, String p2) {
        return null;
    }

    public static int findInsertIndex(Vector p0, SheetRangeRef p1) {
        return 0;
    }

    /** Consolidation refs follow sheets moved or copied to another book (FillTask.adjustRefsOnMove). */
    public static void copyRanges(Workbook p0, SheetModel[] p1, Workbook p2, SheetModel[] p3, boolean p4) {
        // Arguments go through in the same order, so the source book and sheets come first and the
        // target second; how references are rewritten is decided inside FillTask.
        FillTask.adjustRefsOnMove(p0, p1, p2, p3, p4);
    }

    public static String buildRefText(SheetRangeRef p0) {
        return null;
    }

    public static boolean checkRefs(Workbook p0, Vector p1) {
        return false;
    }

    public static boolean hasSpecialCell(Vector p0) {
        return false;
    }

    public static Object fillAggregateChecked(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillIncrementChecked(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillRangeChecked(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillRange(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillSeriesChecked(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillSeries(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillAggregateLinked(Workbook p0, Vector p1, int p2) {
        return null;
    }

    public static Object fillAggregate(Workbook p0, Vector p1, int p2) {
        return null;
    }
}
