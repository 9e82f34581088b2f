package app.common;

import emo.doors.ShareAttLib;

/**
 * Merges the text attributes of a shape into its shared attribute library.
 * <p>
 * Stand-in for the office attribute library: the library keeps no text attributes here, so the
 * merge keeps the shape's own text attributes.
 */
public class AttrLibUtil {

    /** The text attributes after the merge: the shape's own ones. */
    public static Object mergeTextAttrs(ShareAttLib library, int row, Object textAttrs, boolean keep) {
        return textAttrs;
    }
}
