package app.input;

/** The frame drawn around the active cell of a sheet view: where it is, and whether it is shown. */
public class CellCursor {
    private final SheetView view;
    private boolean visible = true;

    public CellCursor(SheetView view) {
        this.view = view;
    }

    /** The row of the cell the cursor is on: the view's active row. */
    public int getRow() {
        return view == null ? 0 : view.getActiveRow();
    }

    /** The column of the cell the cursor is on: the view's active column. */
    public int getColumn() {
        return view == null ? 0 : view.getActiveCol();
    }

    public void hide() {
        visible = false;
    }

    public void show() {
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }
}
