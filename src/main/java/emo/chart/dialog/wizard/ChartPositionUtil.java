package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;
import emo.chart.control.ChartControl;
import emo.system.AppContext;
import java.util.Vector;

/**
 * Helpers of the chart position dialog: the sheets a chart can move to, the cell it is placed at
 * by default, and the check of a typed cell reference.
 */
public final class ChartPositionUtil {

    private ChartPositionUtil() {
    }

    /**
     * The names of the worksheets of the sheet's workbook, from sheet index {@code from}; chart
     * sheets are left out (a chart moves onto a worksheet). {@code kind} and {@code mode} are the
     * dialog's list kind and mode; every kind lists the worksheets.
     */
    public static String[] getSheetNames(int kind, int from, int mode, SheetModel sheet) {
        Vector<String> names = new Vector<String>();
        Workbook book = sheet == null ? null : sheet.getBook();
        int count = book == null ? 0 : book.getSheetCount();
        for (int i = Math.max(0, from); i < count; i++) {
            SheetModel s = book.getSheetAt(i);
            if (s != null && !s.isChartSheet()) {
                names.add(s.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /** The reference of the sheet's active cell, e.g. "$B$3", where a moved chart goes by default. */
    public static String getDefaultRange(int kind, int mode, SheetModel sheet) {
        int row = sheet == null ? 0 : Math.max(0, sheet.getActiveRow());
        int col = sheet == null ? 0 : Math.max(0, sheet.getActiveColumn());
        return "$" + ValueUtil.columnName(col) + "$" + (row + 1);
    }

    /** True when text is a cell or range reference, with or without its sheet (Sheet2!$B$3). */
    public static boolean isValidRange(SheetModel sheet, String text) {
        return text != null && ValueUtil.isValidRef(text.substring(text.lastIndexOf('!') + 1).trim());
    }

    public static boolean isChartSheet(SheetModel sheet) {
        return sheet != null && sheet.isChartSheet();
    }

    /**
     * Drops the chart-element selection when the chart's data moves to another sheet. The
     * stand-in chart (no chart renderer here) holds no element selection, so nothing is kept.
     */
    public static void resetSelection(AppContext context) {
    }

    /** Shows the moved chart again with its frame. */
    public static void restoreSelection(AppContext context, ChartControl chart) {
        if (chart != null) {
            chart.repaint();
        }
    }
}
