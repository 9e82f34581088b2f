package app.cell.view;

/**
 * The content of a window that shows a sheet: it holds the sheet view.
 */
public class SheetViewHolder {

    private final Object sheetView;

    public SheetViewHolder(Object sheetView) {
        this.sheetView = sheetView;
    }

    public Object getSheetView() {
        return sheetView;
    }
}
