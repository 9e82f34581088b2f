package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The cell data table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellDataTable {
    private Map<Integer, CellData> dataMap = new HashMap<>();
    private final Map<Object, CellData> cellDataByKey = new HashMap<>();

    public CellDataTable() {
    }

    /** A table over the given data blocks, by key. */
    public CellDataTable(Map<Integer, CellData> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<Integer, CellData> getDataMap() {
        return dataMap;
    }

    public CellData findCellData(int n) {
        return cellDataByKey.get(Arrays.asList((Object) n));
    }

    /** Records the answer {@link #findCellData} gives for these arguments. */
    public void putCellData(int n, CellData cellData) {
        cellDataByKey.put(Arrays.asList((Object) n), cellData);
    }
}
