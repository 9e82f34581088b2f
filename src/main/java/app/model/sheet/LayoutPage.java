package app.model.sheet;

import static emo.system.Values.*;

/**
 * The LayoutPage of the spreadsheet model.
 */
public class LayoutPage extends PageEntry {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void setCellFactory(app.print.layout.CellLayout a0) {
        values.put(vkey("CellFactory"), a0);
    }

    public void setDimensions(int a0, int a1) {
        values.put(vkey("Dimensions", a0), a1);
    }

    public void setLayoutData(app.model.sheet.SheetModel a0, int[] a1, int[] a2, int[] a3, int[] a4, app.model.sheet.ChartCellContent[] a5, float a6) {
        setSheet(a0);
        values.put(vkey("LayoutData", a0, a1, a2, a3, a4, a5), a6);
    }

    public void setCellRange(int a0, int a1, int a2, int a3) {
        values.put(vkey("CellRange", a0, a1, a2), a3);
    }

    public void setCells(app.model.sheet.ChartCellContent[] a0) {
        values.put(vkey("Cells"), a0);
    }

    public void reset() {
        values.clear();
        setSheet(null);
    }

    public int getCellCount() {
        return (int) vnum(values, vkey("CellCount"));
    }
}
