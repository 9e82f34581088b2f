package app.quick.status.calc;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;

import java.util.Vector;

/**
 * The status-bar calculation: the function chosen on the function bar (SUM, COUNT, AVERAGE,
 * COUNTA, MAX or MIN) computed over the active sheet's selection and shown in the status bar.
 */
public class StatusCalc {
    /** The functions in the order of the status bar's six values. */
    static final String[] FUNCTIONS = {"SUM", "COUNT", "AVERAGE", "COUNTA", "MAX", "MIN"};

    /** Computes and shows the function bar's function for the default main control. */
    public static void update() {
        update(AppContext.defaultContext);
    }

    /** Computes the function bar's function over the selection and shows it in the status bar. */
    public static void update(AppContext app) {
        if (app == null || app.getActiveView() == null) {
            return;
        }
        // the status bar shown under the view, else the main control's
        app.cell.frame.StatusBar bar = app.getActiveView().getStatusBar();
        if (bar == null) {
            bar = app.getStatusBar();
        }
        SheetModel sheet = app.getActiveView().getSheet();
        String function = app.inputBar == null ? null : app.inputBar.getFunction();
        if (bar != null) {
            bar.setSelection(-1, compute(sheet, function));
        }
    }

    /**
     * The six values (SUM, COUNT, AVERAGE, COUNTA, MAX, MIN) of the selection of the sheet, NaN
     * for all but the named function; null when the function is none of them or nothing is selected.
     */
    public static double[] compute(SheetModel sheet, String function) {
        int which = -1;
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i].equalsIgnoreCase(function)) {
                which = i;
            }
        }
        if (sheet == null || which < 0) {
            return null;
        }
        Vector ranges = sheet.getSelection();
        if (ranges == null || ranges.isEmpty()) {
            ranges = new Vector();
            ranges.add(new CellRange(sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(),
                    sheet.getActiveColumn()));
        }
        double sum = 0;
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        int count = 0;
        int counta = 0;
        for (Object o : ranges) {
            CellRange r = (CellRange) o;
            int lastRow = Math.min(r.getEndRow(), Math.max(sheet.getLastRow(), r.getStartRow()));
            int lastCol = Math.min(r.getEndColumn(), Math.max(sheet.getLastColumn(), r.getStartColumn()));
            for (int row = r.getStartRow(); row <= lastRow; row++) {
                for (int col = r.getStartColumn(); col <= lastCol; col++) {
                    Object v = sheet.getCellValue(row, col);
                    if (v instanceof Formula) {
                        v = ((Formula) v).getValue();
                    }
                    if (v == null || "".equals(v)) {
                        continue;
                    }
                    counta++;
                    if (v instanceof Number) {
                        double d = ((Number) v).doubleValue();
                        sum += d;
                        max = Math.max(max, d);
                        min = Math.min(min, d);
                        count++;
                    }
                }
            }
        }
        double[] values = new double[FUNCTIONS.length];
        java.util.Arrays.fill(values, Double.NaN);
        switch (which) {
            case 0: values[0] = sum; break;
            case 1: values[1] = count; break;
            case 2: values[2] = count == 0 ? Double.NaN : sum / count; break;
            case 3: values[3] = counta; break;
            case 4: values[4] = count == 0 ? 0 : max; break;
            default: values[5] = count == 0 ? 0 : min; break;
        }
        return values;
    }
}
