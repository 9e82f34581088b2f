package app.model;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * The ModelEvents of the spreadsheet model.
 */
public class ModelEvents {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** Kinds of model events. */
    public static final int HYPERLINK_CHANGED = 1;
    public static final int OBJECTS_INSERTED = 2;
    public static final int OBJECT_RESIZED = 3;

    private final int kind;
    private final ShapeView view;
    private final ISolidObject[] objects;
    private final boolean flag;

    /** An event of the given kind about objects shown in view. */
    public ModelEvents(int kind, ShapeView view, ISolidObject[] objects, boolean flag) {
        this.kind = kind;
        this.view = view;
        this.objects = objects == null ? new ISolidObject[0] : objects;
        this.flag = flag;
    }

    public static ModelEvents hyperlinkChanged(ShapeView view, ISolidObject object) {
        return new ModelEvents(HYPERLINK_CHANGED, view, new ISolidObject[] {object}, false);
    }

    public static ModelEvents objectsInserted(ShapeView view, ISolidObject[] objects, boolean select) {
        return new ModelEvents(OBJECTS_INSERTED, view, objects, select);
    }

    public static ModelEvents objectResized(ShapeView view, ISolidObject object, boolean done) {
        return new ModelEvents(OBJECT_RESIZED, view, new ISolidObject[] {object}, done);
    }

    public int getKind() {
        return kind;
    }

    public ShapeView getView() {
        return view;
    }

    public ISolidObject[] getObjects() {
        return objects;
    }

    public boolean getFlag() {
        return flag;
    }

}
