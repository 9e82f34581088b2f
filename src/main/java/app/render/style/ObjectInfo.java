package app.render.style;

/**
 * Class object info used by the sheet program.
 */
public class ObjectInfo {
    short position;
    int wrapType;

    public short getPosition() {
        return position;
    }

    public int getWrapType() {
        return wrapType;
    }
}
