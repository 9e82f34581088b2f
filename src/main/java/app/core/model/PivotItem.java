package app.core.model;

import app.model.sheet.Formula;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * Pivot item.
 */
public interface PivotItem {

    Object getSheet();

    CellRange getRange();

    Object[] evaluate(Formula formula);

    CellRange getDataRange();

    CellRange getRowHeaderRange();

    Object getLayout();

    Vector getRowAreaFields();

    Vector getColumnAreaFields();
}
