package app.model.graphics;

import static emo.system.Values.*;

/**
 * The DrawingObject of the spreadsheet model.
 */
public class DrawingObject {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getKind() {
        return (int) vnum(values, vkey("Kind"));
    }
}
