package app.clip.paste;

import app.model.media.data.MediaObjectData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * The step of a paste that binds the text of a pasted shape to the view showing it: like
 * {@link MediaTargetChange}, undo and redo make the view draw the object's text anew.
 */
public class TextBindChange extends MediaTargetChange {

    public TextBindChange(ISolidObject object, MediaObjectData data, IShapeMediator mediator) {
        super(object, data, mediator);
    }
}
