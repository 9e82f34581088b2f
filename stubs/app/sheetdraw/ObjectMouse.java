package app.sheetdraw;

import app.doc.text.box.TextBoxData;
import app.input.SheetView;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Stand-in for the mouse handling of the drawing engine (the shape view that takes the presses
 * on a sheet's objects), which this project does not hold. A press on the grid selects the
 * topmost object whose painted bounds ({@link DrawingLayerPainter#viewBounds}) hold the point;
 * Shift or Ctrl adds it to the selected objects; a press outside the objects drops the object
 * selection and the press goes on to the cells. Dragging selected objects moves them
 * ({@link IShapeMediator#nudgeObjectByValue}), one undo step when the button is released. A
 * double click on an object that keeps its text in a {@link TextBoxData} starts its text edit
 * ({@link ObjectTextKeys}). With objects selected, Delete removes them through the object
 * mediator's clearContent (one undo step), the arrow keys nudge them (the mediator's
 * nudgeObjects) and Esc drops the selection.
 */
public final class ObjectMouse {

    /** The view whose objects are being dragged, the press point and the move made so far. */
    private static SheetView dragView;
    private static ISolidObject[] dragged;
    private static int pressX;
    private static int pressY;
    private static int movedX;
    private static int movedY;
    private static ChangeList moves;

    private ObjectMouse() {
    }

    /** The topmost shown object whose bounds in the view hold the point, or null. */
    public static ISolidObject objectAt(SheetView view, int x, int y) {
        IShapeMediator mediator = view.getShapeMediator();
        ISolidObject[] objects = mediator == null ? null : mediator.getObjects();
        for (int i = objects == null ? -1 : objects.length - 1; i >= 0; i--) {
            ISolidObject object = objects[i];
            // as painted: hidden objects and comments not set to show (nor all shown) are not there
            if (object == null || object.getHide() != 0 || object.getObjectType() == 10 && object.getCommentVisible() != 1
                    && !mediator.isCommentsShown()) {
                continue;
            }
            Rectangle r = DrawingLayerPainter.viewBounds(object, view.getColumnX(0, 0, true), view.getRowY(0, 0, true),
                    view.getZoom());
            if (r.contains(x, y)) {
                return object;
            }
        }
        return null;
    }

    /**
     * A press in the view's grid: true when it was on an object (selected, or its text edit
     * started or kept), false when the cells take it (the object selection is dropped first).
     */
    public static boolean pressed(SheetView view, MouseEvent e) {
        dragView = null;
        if (e.getButton() != MouseEvent.BUTTON1 || e.getX() < view.getHeaderWidth() || e.getY() < view.getHeaderHeight()
                || view.getAppContext() != null && view.getAppContext().getCommandMode() == 1) {
            return false;
        }
        IShapeMediator mediator = view.getShapeMediator();
        ISolidObject hit = objectAt(view, e.getX(), e.getY());
        if (hit == null) {
            if (mediator != null && mediator.getSelectedObjects() != null) {
                mediator.deSelectAll(true);
                view.getCellCursor().show();
                view.setCellFocus(true);
                view.repaint();
            }
            return false;
        }
        if (ObjectTextKeys.editedText(view) != null && mediator.getView().getEditObject() == hit) {
            // a press in the text being edited: the edit goes on
            return true;
        }
        ObjectTextKeys.endEdit(view);
        view.stopCellEdit();
        ISolidObject[] selected = mediator.getSelectedObjects();
        if (e.isShiftDown() || e.isControlDown()) {
            mediator.select(hit, true);
        } else if (selected == null || !Arrays.asList(selected).contains(hit)) {
            mediator.select(hit, false);
        }
        if (e.getClickCount() >= 2 && hit.getDataByPointer() instanceof TextBoxData) {
            mediator.select(hit, false);
            mediator.getView().beginEdit(hit);
        } else if (mediator.getSelectedObjects() != null) {
            dragView = view;
            dragged = mediator.getSelectedObjects();
            pressX = e.getX();
            pressY = e.getY();
            movedX = 0;
            movedY = 0;
            moves = null;
        }
        view.repaint();
        return true;
    }

    /** A drag after a press on selected objects moves them with the mouse; true when it did. */
    public static boolean dragged(SheetView view, MouseEvent e) {
        if (dragView != view || dragged == null) {
            return false;
        }
        float zoom = view.getZoom() > 0 ? view.getZoom() : 1f;
        int dx = Math.round((e.getX() - pressX) / zoom) - movedX;
        int dy = Math.round((e.getY() - pressY) / zoom) - movedY;
        if (dx != 0 || dy != 0) {
            if (moves == null) {
                moves = new ChangeList();
            }
            moves.addEdit(view.getShapeMediator().nudgeObjectByValue(dragged, dx, dy, 0));
            movedX += dx;
            movedY += dy;
            view.repaint();
        }
        return true;
    }

    /** The release that ends a drag of objects: the move becomes one undo step; true when objects were dragged. */
    public static boolean released(SheetView view, MouseEvent e) {
        if (dragView != view || dragged == null) {
            return false;
        }
        ChangeList done = moves;
        dragView = null;
        dragged = null;
        moves = null;
        if (done != null) {
            done.end();
            view.getShapeMediator().fireUndoableEditUpdate(done, null);
        }
        return true;
    }

    /**
     * A key while objects are selected (their text not edited): Delete removes them, an arrow
     * nudges them, Esc drops the selection; true when the key was taken.
     */
    public static boolean pressed(SheetView view, KeyEvent e) {
        IShapeMediator mediator = view.getShapeMediator();
        if (mediator == null || mediator.getSelectedObjects() == null || ObjectTextKeys.editedText(view) != null
                || e.isControlDown() || e.isAltDown()) {
            return false;
        }
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // as the edit key command (38) does with objects selected
            view.getObjectMediator().clearContent();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            mediator.deSelectAll(true);
        } else if (e.getKeyCode() >= KeyEvent.VK_LEFT && e.getKeyCode() <= KeyEvent.VK_DOWN) {
            // the arrows nudge the objects (up 1, down 2, left 3, right 4), one undo step each
            int code = e.getKeyCode();
            mediator.nudgeObjects(code == KeyEvent.VK_UP ? 1 : code == KeyEvent.VK_DOWN ? 2 : code == KeyEvent.VK_LEFT ? 3 : 4, false);
            view.repaint();
            e.consume();
            return true;
        } else {
            return false;
        }
        view.getCellCursor().show();
        view.setCellFocus(true);
        view.repaint();
        e.consume();
        return true;
    }
}
