package app.graphics.attr;

import emo.doors.ShareAttLib;

/**
 * Class line att lib used by the sheet program.
 */
public class LineAttLib {
    public static int getLineWidth(ShareAttLib shareAttLib, int n, int n2) {
        return 0;
    }

    public static int getLineJoin(ShareAttLib shareAttLib, int n, int n2) {
        return 0;
    }
}
