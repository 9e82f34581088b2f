package emo.interfaces.graphics;

import app.doc.edit.TextEditor;
import app.model.sheet.Document2;
import app.model.sheet.SheetModel;
import java.awt.geom.Point2D;

/**
 * The class type of ShapeView.
 */
public class ShapeView {
    private IShapeMediator mediator;
    private int appType;
    private int viewScale;
    private int editMode;
    private int wHScale;
    private TextEditor editor;
    private boolean changed;

    public IShapeMediator getMediator() {
        return mediator;
    }

    public void setChanged(boolean flag) {
        this.changed = flag;
    }

    public int getAppType() {
        return appType;
    }

    public int getViewScale() {
        return viewScale;
    }

    public Point2D getViewLocation(Document2 document2, SheetModel sheetModel, int n) {
        return null;
    }

    public void stopEdit() {
    }

    public int getEditMode() {
        return editMode;
    }

    public int getWHScale() {
        return wHScale;
    }

    public void beginEdit() {
    }

    public TextEditor getEditor() {
        return editor;
    }

    public void beginEdit(ISolidObject iSolidObject) {
    }
}
