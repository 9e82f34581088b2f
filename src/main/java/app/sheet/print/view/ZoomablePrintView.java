/*
 * Adds zoom control to a print view by delegating the zoom level to ZoomSettings.
 */
package app.sheet.print.view;

import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import app.ui.view.zoom.ZoomControl;

public class ZoomablePrintView extends PrintViewBase implements ZoomControl {
    public ZoomablePrintView(SheetModel sheetModel, FormatRange formatRange) {
        super(sheetModel, formatRange);
    }

    /**
     * The view holds no zoom value of its own; both accessors go through
     * ZoomSettings.getInstance().
     */
    public int getZoomLevel() {
        return ZoomSettings.getInstance().getZoom();
    }

    public void setZoomLevel(int zoom) {
        ZoomSettings.getInstance().setZoom(zoom);
    }
}
