package app.model.sheet;

/**
 * A clip item about to be pasted at a scale.
 */
public class PasteTarget {

    private final Object item;
    private final float scale;

    public PasteTarget(Object item, float scale) {
        this.item = item;
        this.scale = scale;
    }

    public Object getItem() { return item; }
    public float getScale() { return scale; }
}
