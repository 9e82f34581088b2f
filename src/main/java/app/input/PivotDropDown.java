package app.input;

import app.view.events.CellPainter;

/**
 * The drop-down of a pivot area's header row in a sheet view: its painter draws the buttons and
 * the field list, and showList opens (or closes) the list of the field at a column of the area.
 */
public class PivotDropDown {
    private final CellPainter renderer;
    private boolean listShown;
    private int listColumn = -1;

    public PivotDropDown(CellPainter renderer) {
        this.renderer = renderer;
    }

    public CellPainter getRenderer() {
        return renderer;
    }

    /** Opens (true) or closes the list of the field at {@code column} (counted from the area's first column). */
    public void showList(boolean show, int column) {
        listShown = show;
        listColumn = show ? column : -1;
    }

    public boolean isListShown() {
        return listShown;
    }

    public int getListColumn() {
        return listColumn;
    }
}
