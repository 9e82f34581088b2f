package app.model.edit;

/**
 * The DeleteLinkEdit of the spreadsheet model.
 */
public class DeleteLinkEdit {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public DeleteLinkEdit(emo.interfaces.graphics.IShapeMediator a0, emo.interfaces.graphics.ISolidObject[] a1, int a2) {
        values.put("arg0", a0);
        values.put("arg1", a1);
        values.put("arg2", a2);
    }
}
