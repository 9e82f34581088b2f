package app.object.edit;

import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class document settings used by the sheet program.
 */
public class DocumentSettings extends Change {
    boolean enabled;
    IShapeMediator iShapeMediator;
    ISolidObject[] iSolidObjects;

    public DocumentSettings() {
    }

    public DocumentSettings(IShapeMediator iShapeMediator, ISolidObject[] iSolidObjects) {
        this.iShapeMediator = iShapeMediator;
        this.iSolidObjects = iSolidObjects;
    }

    /** The settings of the objects of a shape view (taken through the view's mediator). */
    public DocumentSettings(emo.interfaces.graphics.ShapeView view, ISolidObject[] iSolidObjects) {
        this(view != null && view.getMediator() instanceof IShapeMediator ? view.getMediator() : null,
                iSolidObjects);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
