package app.data.model;

import emo.doors.CellRange;
import java.util.Vector;

/**
 * Pivot item.
 */
public interface PivotItem {

    Vector getRowFields();

    void refresh();

    CellRange getRange();

    Object getColumnFields();

    void moveField(int i, int i2, int i3, int i4);
}
