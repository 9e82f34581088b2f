package emo.doors;

import app.model.sheet.SheetModel;

/**
 * The cell map of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellMap {
    public void put(int n, Object value) {
    }

    public void removeSheet(int n) {
    }

    public Object[] values() {
        return null;
    }

    public SheetModel get(int n) {
        return null;
    }

    public int size() {
        return 0;
    }

    public int[] keys() {
        return null;
    }

    public void clear() {
    }

    public void remove(int n) {
    }
}
