package app.chart.edit.cells;

import app.model.sheet.Workbook;

/**
 * Cell alignment.
 */
public class CellAlignment {

    public static void setAlignment(Workbook workbook, int i) {
    }
}
