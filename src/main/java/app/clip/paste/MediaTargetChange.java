package app.clip.paste;

import app.model.media.data.MediaObjectData;
import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * The step of a paste that hands a pasted text object to the view that shows it: undo and redo
 * tell the view's model that the object changed, so the view draws its text anew.
 */
public class MediaTargetChange extends Change {

    private final ISolidObject object;
    private final MediaObjectData data;
    private final IShapeMediator mediator;

    public MediaTargetChange(ISolidObject object, MediaObjectData data, IShapeMediator mediator) {
        this.object = object;
        this.data = data;
        this.mediator = mediator;
    }

    public ISolidObject getObject() {
        return object;
    }

    public MediaObjectData getData() {
        return data;
    }

    private void notifyView() {
        if (mediator != null && mediator.getModel() != null) {
            mediator.getModel().fireStateChangeEvent(java.util.Arrays.asList(mediator.getView(), object, true));
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        notifyView();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        notifyView();
        return true;
    }
}
