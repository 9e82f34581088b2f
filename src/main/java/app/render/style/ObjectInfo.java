package app.render.style;

/**
 * Class object info used by the sheet program.
 */
public class ObjectInfo {
    Object position;
    int wrapType;

    public Object getPosition() {
        return position;
    }

    public int getWrapType() {
        return wrapType;
    }
}
