package app.shape.group;

/**
 * Class composite object used by the sheet program.
 */
public class CompositeObject extends emo.interfaces.graphics.ISolidObject {

    /** The members directly in this group (not those of groups inside it). */
    public emo.interfaces.graphics.ISolidObject[] getDirectChild() {
        return getObjects();
    }
}
