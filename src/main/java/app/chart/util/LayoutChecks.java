package app.chart.util;

import app.model.sheet.Workbook;

/**
 * Layout checks.
 */
public class LayoutChecks {

    public static boolean isProtected(Workbook workbook) {
        return false;
    }
}
