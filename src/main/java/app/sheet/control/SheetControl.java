package app.sheet.control;

import app.cell.comment.CellCommentMediator;
import app.sheet.select.FilterTable;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * The view of a sheet as the paste and object code sees it: the sheet view (app.input.SheetView)
 * is the one implementation.
 */
public interface SheetControl {

    /** Repaints the view after its content changed. */
    void update();

    /** The view the drawing objects of the sheet are shown in. */
    Object getView();

    /** The view of the sheet's floating objects (shapes, charts, pictures). */
    emo.interfaces.graphics.ShapeView getObjectView();

    /** Selects range and shows it. */
    void select(CellRange range);

    /** The filter table of the view's sheet, or null. */
    FilterTable getFilter();

    /** Sets the selected ranges (CellRange). */
    void setRanges(Vector ranges);

    /** The mediator of the drawing objects and comments shown in the view. */
    CellCommentMediator getMediator();

    int getWidth();

    int getHeight();
}
