package app.object.group;

/**
 * Class object container used by the sheet program.
 */
public class ObjectContainer extends emo.interfaces.graphics.ISolidObject {
}
