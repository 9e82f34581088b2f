package app.model.cell;

/**
 * The PivotItem of the spreadsheet model.
 */
public interface PivotItem {

    default app.data.cell.CellRegion getRange() {
        return null;
    }
}
