package app.model.media.cell;

/**
 * The CellObjectData of the spreadsheet model.
 */
public class CellObjectData implements app.model.assist.AssistantInterface {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

}
