package emo.doors;

/**
 * The class type of CellDataTable.
 */
public class CellDataTable {
    private Object dataMap;

    public Object getDataMap() {
        return dataMap;
    }

    public CellData findCellData(int n) {
        return null;
    }
}
