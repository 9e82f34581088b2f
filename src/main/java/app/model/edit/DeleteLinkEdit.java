package app.model.edit;

/**
 * The DeleteLinkEdit of the spreadsheet model.
 */
public class DeleteLinkEdit {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public DeleteLinkEdit(emo.interfaces.graphics.IShapeMediator mediator, emo.interfaces.graphics.ISolidObject[] objects, int index) {
        values.put("arg0", mediator);
        values.put("arg1", objects);
        values.put("arg2", index);
    }
}
