package app.model.sheet;

/**
 * The ObjectLink of the spreadsheet model.
 */
public class ObjectLink {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

}
