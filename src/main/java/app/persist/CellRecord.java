package app.persist;

import emo.system.AppContext;

/**
 * Class cell record used by the sheet program.
 */
public class CellRecord implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public int row;
    public int column;
    public int key;
    public Object value;
    transient AppContext context;

    public CellRecord() {
    }

    public CellRecord(AppContext context) {
        this.context = context;
    }

    /** Sets the record to the value of the data block {@code skey} at (sr, sc). */
    public void assign(int skey, int sr, int sc, Object dat) {
        this.key = skey;
        this.row = sr;
        this.column = sc;
        this.value = dat;
    }
}
