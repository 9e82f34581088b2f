package app.graphics.attr;

import emo.doors.ShareAttLib;

/**
 * Class line att lib used by the sheet program.
 */
public class LineAttLib {
    public static int getLineWidth(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static int getLineJoin(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }
}
