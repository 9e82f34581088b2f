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
    AppContext context;

    public CellRecord() {
    }

    public CellRecord(AppContext context) {
        this.context = context;
    }

    public void assign(int skey, int sr, int sc, Object dat) {
    }
}
