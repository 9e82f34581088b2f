package b.data;

import app.resource.text.ResourceTable;
import b.util.ObjectLookup;

import java.awt.Paint;

/**
 * Fill of a cell format as drawn on screen: either a paint of its own or a fill stored in the
 * document's resource table.
 */
public class CellFormat {

    private Paint fill;

    public CellFormat() {
    }

    public CellFormat(Paint fill) {
        this.fill = fill;
    }

    public void setFill(Paint fill) {
        this.fill = fill;
    }

    /**
     * The format's own paint if it has one; otherwise the object of the given type at index in
     * the table, if that is a paint.
     */
    public Paint getPaint(ResourceTable table, int type, int index) {
        if (fill != null) {
            return fill;
        }
        Object stored = ObjectLookup.find(table, type, index);
        return stored instanceof Paint ? (Paint) stored : null;
    }
}
