/*
 * Holds a data field count: zero with the empty constructor, and fixed once built because it has
 * no setter.
 */
package app.sheet.feature.pivot.layout;

/**
 * PivotLayout of the sheet (app.sheet.feature.pivot.layout).
 */
public class PivotLayout {
    private int dataFieldCount;

    public PivotLayout() {
    }

    public PivotLayout(int dataFieldCount) {
        this.dataFieldCount = dataFieldCount;
    }

    public int getDataFieldCount() {
        return dataFieldCount;
    }
}
