package app.common.spec;

/**
 * The look of a shape that a copy carries along (line, fill and text attributes); shape styles
 * implement it and the shape styler applies it to an object.
 */
public interface StyleAttributes {

    /** The attribute pairs of the style, or null when it has none. */
    default short[] getAttributes() {
        return null;
    }
}
