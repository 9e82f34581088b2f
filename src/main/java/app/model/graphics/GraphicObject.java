package app.model.graphics;

/**
 * The GraphicObject of the spreadsheet model.
 */
public class GraphicObject {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

}
