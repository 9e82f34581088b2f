package app.sheetdraw;

import app.cell.comment.CellCommentMediator;
import app.cell.comment.CellEditView;
import app.cell.comment.ClipPasteHelper;
import app.cell.comment.DocFlags;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The drawing layers of the sheets of a workbook: each sheet keeps its own mediator of drawing
 * objects (shapes, text boxes, pictures, comments) in its object layer ({@link DocFlags#getMediator}),
 * over a model of that sheet's objects, so a sheet view shows and edits the objects of the sheet
 * it shows.
 */
public final class SheetDrawingLayers {

    /**
     * Objects put on sheets whose drawing layer is not made yet (a file opened before its sheets
     * are shown); the layer takes them, back to front, when it is made.
     */
    private static final Map<SheetModel, List<ISolidObject>> PENDING = new WeakHashMap<>();

    private SheetDrawingLayers() {
    }

    /** The drawing objects of the sheet, back to front (the ones waiting for its layer too). */
    public static ISolidObject[] objectsOf(SheetModel sheet) {
        DocFlags objects = sheet == null ? null : sheet.getObjectLayer();
        IShapeMediator own = objects == null ? null : objects.getMediator();
        if (own != null) {
            return own.getObjects();
        }
        List<ISolidObject> pending = PENDING.get(sheet);
        return pending == null ? new ISolidObject[0] : pending.toArray(new ISolidObject[0]);
    }

    /** Puts the object on top of the sheet's drawing layer, or keeps it for the layer when that is not made yet. */
    public static void addTo(SheetModel sheet, ISolidObject object) {
        DocFlags objects = sheet == null ? null : sheet.getObjectLayer();
        IShapeMediator own = objects == null ? null : objects.getMediator();
        if (own != null) {
            own.addObject(object);
        } else if (sheet != null) {
            PENDING.computeIfAbsent(sheet, s -> new ArrayList<>()).add(object);
        }
    }

    /**
     * The mediator of the sheet's drawing objects: the one its object layer holds, else a new
     * comment mediator over the sheet's objects, working in a cell edit view of the sheet view,
     * which the layer then holds. The text edit of an object on the layer left ({@code previous})
     * ends, and the program's object mode follows the selection of the layer shown.
     */
    public static CellCommentMediator layerOf(SheetView view, SheetModel sheet, IShapeMediator previous) {
        DocFlags objects = sheet == null ? null : sheet.getObjectLayer();
        IShapeMediator own = objects == null ? null : objects.getMediator();
        if (previous != null && previous != own && previous.getView().isEditing()) {
            previous.getView().processEscAction();
        }
        if (own instanceof CellCommentMediator) {
            own.selectionChanged();
            return (CellCommentMediator) own;
        }
        CellCommentMediator layer = new CellCommentMediator(new ClipPasteHelper(sheet, view.getWorkbook()),
                view.getAppContext());
        layer.setView(new CellEditView(view));
        layer.selectionChanged();
        if (objects != null) {
            objects.applyMediator(layer);
            List<ISolidObject> pending = PENDING.remove(sheet);
            for (int i = 0; pending != null && i < pending.size(); i++) {
                layer.addObject(pending.get(i));
            }
        }
        return layer;
    }
}
