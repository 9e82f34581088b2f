package app.revision.track.highlight;

import emo.system.AppContext;

/**
 * Class highlight util used by the sheet program.
 */
public class HighlightUtil {
    public static Object applyOptions(AppContext appContext, boolean flag, int n, int n2, String stringValue, boolean flag2, boolean flag3) {
        return null;
    }
}
