package app.calc.pivot.table.base;

/**
 * The common part of a pivot table for formula text: the table's name and the sheet it is on.
 */
public class PivotTableBase {

    private String name;
    private int sheetIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
}
