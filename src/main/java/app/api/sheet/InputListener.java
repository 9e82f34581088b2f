package app.api.sheet;

import app.input.SheetView;

/**
 * Input listener.
 */
public class InputListener {

    public void onSelectionChange(SheetView sheetView, int i) {
    }
}
