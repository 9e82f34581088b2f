package app.cell.view;

/**
 * Sheet view holder.
 */
public class SheetViewHolder {

    private Object sheetView;

    public Object getSheetView() {
        return sheetView;
    }
}
