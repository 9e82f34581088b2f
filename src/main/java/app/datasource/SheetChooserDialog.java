package app.datasource;

import app.model.sheet.SheetModel;

/**
 * Sheet chooser dialog.
 */
public class SheetChooserDialog {

    private boolean visible;
    private boolean cancelled;
    private SheetModel selectedSheet;

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SheetModel getSelectedSheet() {
        return selectedSheet;
    }
}
