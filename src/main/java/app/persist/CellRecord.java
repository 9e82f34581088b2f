package app.persist;

import emo.system.AppContext;

/**
 * Class cell record used by the sheet program.
 */
public class CellRecord {
    public int row;
    public int column;
    public int key;
    public Object value;
    AppContext appContext;

    public CellRecord() {
    }

    public CellRecord(AppContext appContext) {
        this.appContext = appContext;
    }

    public void assign(int n, int n2, int n3, Object objectValue) {
    }
}
