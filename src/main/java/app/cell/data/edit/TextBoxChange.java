package app.cell.data.edit;

import app.doc.text.box.TextBoxData;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * The undo step of giving a shape new text-box content: undo puts the content it had back, redo
 * the new one.
 */
public class TextBoxChange extends Change {

    private final ISolidObject object;
    private final TextBoxData content;
    private final Object mediator;
    private Object previous;

    public TextBoxChange(ISolidObject object, TextBoxData content, Object mediator) {
        this.object = object;
        this.content = content;
        this.mediator = mediator;
        this.previous = object.getDataByPointer();
    }

    public Object getMediator() {
        return mediator;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        object.setDataByPointer(previous);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        object.setDataByPointer(content);
        return true;
    }
}
