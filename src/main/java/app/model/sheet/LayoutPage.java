/*
 * Records a print layout page's cell factory, dimensions, layout data, cell range and cells in a
 * key map, beside the sheet that PageEntry keeps; reset clears both.
 */
package app.model.sheet;

import static emo.system.Values.*;

/**
 * The LayoutPage of the spreadsheet model.
 */
public class LayoutPage extends PageEntry {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void setCellFactory(app.print.layout.CellLayout cellFactory) {
        values.put(vkey("CellFactory"), cellFactory);
    }

    public void setDimensions(int columnCount, int rowCount) {
        // The row count is stored under a key built with the column count, so each column count
        // keeps its own entry; setCellRange likewise puts endColumn under a key made of the other
        // three bounds.
        values.put(vkey("Dimensions", columnCount), rowCount);
    }

    public void setLayoutData(app.model.sheet.SheetModel sheet, int[] startColumns, int[] startRows, int[] columnWidths, int[] rowHeights, app.model.sheet.ChartCellContent[] cellObjects, float scale) {
        setSheet(sheet);
        values.put(vkey("LayoutData", sheet, startColumns, startRows, columnWidths, rowHeights, cellObjects), scale);
    }

    public void setCellRange(int startRow, int endRow, int startColumn, int endColumn) {
        values.put(vkey("CellRange", startRow, endRow, startColumn), endColumn);
    }

    public void setCells(app.model.sheet.ChartCellContent[] cells) {
        values.put(vkey("Cells"), cells);
    }

    public void reset() {
        values.clear();
        setSheet(null);
    }

    public int getCellCount() {
        return (int) vnum(values, vkey("CellCount"));
    }
}
