package app.sheet.grid.pivot.table;

/**
 * PivotTables of the sheet (app.sheet.grid.pivot.table).
 */
public class PivotTables {

}
