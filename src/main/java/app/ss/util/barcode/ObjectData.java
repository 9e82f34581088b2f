package app.ss.util.barcode;

import java.util.Vector;

/**
 * Class object data used by the sheet program.
 */
public class ObjectData {
    int rowCount;
    int columnCount;
    int width;
    int height;
    Vector data;

    public void setData(Vector viewVec) {
        this.data = viewVec;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void layout() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void measure() {
    }
}
