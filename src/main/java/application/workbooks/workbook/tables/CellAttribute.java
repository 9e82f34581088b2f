package application.workbooks.workbook.tables;

import engine.doc.table.CellFormat;

/**
 * Format of a block of table cells as the macro object model hands it out.
 */
public interface CellAttribute {

    /** The table model's format behind this attribute. */
    CellFormat getMCellAttribute();
}
