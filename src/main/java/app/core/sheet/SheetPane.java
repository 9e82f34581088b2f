package app.core.sheet;

import emo.doors.DataBinder;

/**
 * A pane that shows a sheet (for example the picture of copied cells): the sheet it shows, the
 * data binder the sheet's data comes from and the top-left cell it starts at.
 */
public class SheetPane {

    private Sheet sheet;
    private DataBinder binder;
    private int originRow;
    private int originCol;

    public Sheet getSheet() {
        return sheet;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    /** Makes (row, col) the top-left cell of the pane. */
    public void setOrigin(int row, int col) {
        this.originRow = row;
        this.originCol = col;
    }

    public int getOriginRow() {
        return originRow;
    }

    public int getOriginCol() {
        return originCol;
    }

    public DataBinder getBinder() {
        return binder;
    }

    public void setBinder(DataBinder binder) {
        this.binder = binder;
    }
}
