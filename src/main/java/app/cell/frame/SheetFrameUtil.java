package app.cell.frame;

import java.awt.Cursor;

/**
 * Sheet frame util.
 */
public class SheetFrameUtil {

    public static Cursor defaultCursor;
}
