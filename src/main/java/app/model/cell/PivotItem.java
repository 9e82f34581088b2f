package app.model.cell;

/**
 * The PivotItem of the spreadsheet model.
 */
public interface PivotItem {

    app.data.cell.CellRegion getRange();
}
