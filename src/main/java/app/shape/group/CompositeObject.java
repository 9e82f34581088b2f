package app.shape.group;

/**
 * Class composite object used by the sheet program.
 */
public class CompositeObject extends emo.interfaces.graphics.ISolidObject {
}
