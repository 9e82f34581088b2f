package app.model.sheet;

/**
 * A view of the workbook's model, as the workbook asks it: the cell editor active in it and a
 * repaint of the view showing a sheet.
 */
public interface ModelView {

    /** The editor active in the view; null when the view edits no cell. */
    default ActiveEditor getActiveEditor() {
        return null;
    }

    /** Asks for a repaint of the view showing the sheet. */
    default void repaint(SheetModel sheet, int kind) {
        if (this instanceof java.awt.Component) {
            ((java.awt.Component) this).repaint();
        }
    }
}
