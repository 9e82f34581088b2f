package app.sheet.grid.pivot.table;

/**
 * PivotTableModel of the sheet (app.sheet.grid.pivot.table).
 */
public class PivotTableModel {

}
