package core.model.sheet;

import app.style.CellStyle;

/**
 * The styles named by index in a workbook.
 */
public interface NameTable {

    CellStyle getStyle(int index);
}
