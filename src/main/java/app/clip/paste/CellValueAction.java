package app.clip.paste;

import app.model.media.data.MediaData;
import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undoes the change of a floating object's content made by a cell move: the object, the content
 * it held before, and the mediator that shows it. Undo puts the old content back; redo the new.
 */
public class CellValueAction extends Change {

    private final ISolidObject object;
    private final MediaData oldData;
    private final IShapeMediator mediator;
    private Object newData;

    public CellValueAction(ISolidObject object, MediaData oldData, IShapeMediator mediator) {
        this.object = object;
        this.oldData = oldData;
        this.mediator = mediator;
    }

    public ISolidObject getObject() {
        return object;
    }

    public IShapeMediator getMediator() {
        return mediator;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        newData = object.getDataByPointer();
        object.setDataByPointer(oldData);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        object.setDataByPointer(newData);
        return true;
    }
}
