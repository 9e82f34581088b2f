package app.text.model;

import app.common.data.ReferenceParser;

/**
 * Class scale helper used by the sheet program.
 */
public class ScaleHelper {
    private static final java.util.Map<Object, Float> SCALES =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Puts the character scale (1 is 100%) into the attribute set. */
    public void setScale(ReferenceParser par, float f) {
        SCALES.put(par, f);
    }

    /** The character scale of an attribute set or of an object it was applied to; 1 when none. */
    public static float getScale(Object key) {
        Float f = SCALES.get(key);
        return f == null ? 1f : f;
    }

    /** Gives the objects the character scale held by the attribute set (when it holds one). */
    public static void applyScale(ReferenceParser par, Object[] objects) {
        Float f = SCALES.get(par);
        if (f == null || objects == null) {
            return;
        }
        for (Object o : objects) {
            if (o != null) {
                SCALES.put(o, f);
            }
        }
    }
}
