package emo.sheet;

/**
 * The class type of StyleRegistry.
 */
public class StyleRegistry {
    public Object applyFormatRef(int n, short s) {
        return null;
    }

    public Object resolveStyleIndex(int n) {
        return null;
    }
}
