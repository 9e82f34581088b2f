package app.sheetdraw;

import app.cell.comment.CellCommentMediator;
import app.cell.comment.CellEditView;
import app.cell.comment.ClipPasteHelper;
import app.cell.comment.DocFlags;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.IShapeMediator;

/**
 * The drawing layers of the sheets of a workbook: each sheet keeps its own mediator of drawing
 * objects (shapes, text boxes, pictures, comments) in its object layer ({@link DocFlags#getMediator}),
 * over a model of that sheet's objects, so a sheet view shows and edits the objects of the sheet
 * it shows.
 */
public final class SheetDrawingLayers {

    private SheetDrawingLayers() {
    }

    /**
     * The mediator of the sheet's drawing objects: the one its object layer holds, else a new
     * comment mediator over the sheet's objects, working in a cell edit view of the sheet view,
     * which the layer then holds. The text edit of an object on the layer left ({@code previous})
     * ends.
     */
    public static CellCommentMediator layerOf(SheetView view, SheetModel sheet, IShapeMediator previous) {
        DocFlags objects = sheet == null ? null : sheet.getObjectLayer();
        IShapeMediator own = objects == null ? null : objects.getMediator();
        if (previous != null && previous != own && previous.getView().isEditing()) {
            previous.getView().processEscAction();
        }
        if (own instanceof CellCommentMediator) {
            return (CellCommentMediator) own;
        }
        CellCommentMediator layer = new CellCommentMediator(new ClipPasteHelper(sheet, view.getWorkbook()),
                view.getAppContext());
        layer.setView(new CellEditView(view));
        if (objects != null) {
            objects.applyMediator(layer);
        }
        return layer;
    }
}
