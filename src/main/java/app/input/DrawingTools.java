package app.input;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Rectangle;

/**
 * The drawing tools of a sheet view: the AutoShape type chosen last, and the insertion of a shape
 * of a type at the active cell, on the view's drawing-object layer (its shape mediator), as one
 * undo step.
 */
public class DrawingTools {
    /** The size of a new shape, in pixels. */
    static final int SHAPE_WIDTH = 96;
    static final int SHAPE_HEIGHT = 64;

    private final SheetView view;
    private int preset = -1;

    public DrawingTools(SheetView view) {
        this.view = view;
    }

    /** The AutoShape type chosen last, or -1. */
    public int getPreset() {
        return preset;
    }

    /** Chooses the AutoShape type and puts a shape of it on the sheet at the active cell. */
    public ISolidObject applyPreset(int shapeType) {
        preset = shapeType;
        return insertShape(null, shapeType, false);
    }

    /**
     * A drawing command started from the menu (Insert > Drawing or AutoShape: AppContext.startCommand
     * with {kind, shape type, ...} in command mode 1) puts a shape of its type at the cell pressed
     * next, and ends; true when one was waiting.
     */
    public boolean placePending(int row, int column) {
        emo.system.AppContext context = view.getAppContext();
        Object command = context == null ? null : context.actionManager.getValue(0);
        if (context == null || context.getCommandMode() != 1 || !(command instanceof int[])) {
            return false;
        }
        context.setCommandMode(0);
        context.actionManager.setValue(0, null);
        view.setActiveCell(0, row, column);
        insertShape(null, ((int[]) command)[1], false);
        return true;
    }

    /**
     * The top-left corner of the active cell in sheet units from the sheet's top-left corner, as
     * the drawing layer places objects.
     */
    public java.awt.Point activeCellOrigin() {
        Rectangle cell = view.getCellBounds(view.getActiveRow(), view.getActiveColumn());
        return cell == null ? new java.awt.Point() : new java.awt.Point(Math.round((cell.x - view.getColumnX(0, 0, true)) / view.getZoom()),
                Math.round((cell.y - view.getRowY(0, 0, true)) / view.getZoom()));
    }

    /**
     * Inserts a shape of the type (or the given template object) at the active cell; it becomes
     * the only selected object unless {@code addToSelection}.
     */
    public ISolidObject insertShape(Object template, int shapeType, boolean addToSelection) {
        IShapeMediator mediator = view.getShapeMediator();
        ISolidObject object = template instanceof ISolidObject ? (ISolidObject) template : new ISolidObject();
        object.setShapeType(shapeType);
        java.awt.Point at = activeCellOrigin();
        int x = at.x;
        int y = at.y;
        object.setStartEnd(x, y, x + SHAPE_WIDTH, y + SHAPE_HEIGHT);
        object.setBounds(x, y, SHAPE_WIDTH, SHAPE_HEIGHT);
        if (!addToSelection) {
            mediator.deSelectAll();
        }
        app.ss.util.EmbedSSUtil.embedCell(mediator.addObject(object), view.getWorkbook(), "插入图形");
        mediator.select(object, addToSelection);
        view.repaint();
        return object;
    }
}
