package app.core.model;

import app.model.sheet.Formula;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * A pivot table placed on a sheet, as the sheet, clipboard and dialog code see it: its areas
 * (page, row, column and data), its field layout and the values it computes. The pivot table
 * class implements it; the defaults describe a table with no areas and no fields.
 */
public interface PivotItem extends app.model.table.PivotItem {

    /** The whole table: the anchor area (page area included when the table has one). */
    default CellRange getRange() {
        CellRange area = getAnchor();
        return area != null ? area : getArea();
    }

    default CellRange getDataRange() {
        return getDataArea();
    }

    default CellRange getRowHeaderRange() {
        return getRowArea();
    }

    /** The layout of the table's fields (rows, columns, data fields). */
    default Object getLayout() {
        return null;
    }

    default Vector getRowAreaFields() {
        return new Vector();
    }

    default Vector getColumnAreaFields() {
        return new Vector();
    }

    /** The values a calculated-field formula gives for each data row of the table. */
    default Object[] evaluate(Formula formula) {
        return new Object[0];
    }

    /** The area of the table's current field (its origin for a relayout), or null. */
    default CellRange getFieldIndex() {
        return getRange();
    }

    /** The handle of the record the table is stored in on its sheet; 0 when none is held. */
    default int getHandle() {
        return 0;
    }

    /** Number of items of the table's field. */
    default int getLength() {
        return 0;
    }

    default Object getValue() {
        return null;
    }

    default Vector getRowFields() {
        return getRowAreaFields();
    }

    default Vector getColumnFields() {
        return getColumnAreaFields();
    }

    /** Moves field {@code index} of area {@code fromArea} to position {@code toIndex} of {@code toArea}. */
    default void moveField(int fromArea, int index, int toArea, int toIndex) {
    }

    /** The item layout of the row/column area for the hit position (null when none). */
    default int[] computeLayout(int area, int from, int to, int kind) {
        return null;
    }

    /** The items hit at the position for the selection mode (null when none). */
    default int[] getHitItems(long position, int mode) {
        return null;
    }

    /** Recomputes the table from its source data. */
    default void refresh() {
    }
}
