package app.util;

import emo.doors.AttributeTable;
import java.awt.Color;

/**
 * Class fill attributes used by the sheet program.
 */
public class FillAttributes {
    public static int addColor(AttributeTable ba, int n, int n2, Color clr) {
        return 0;
    }

    public static int addNone(AttributeTable ba, int n, int n2, boolean flag) {
        return 0;
    }

    public static int indexOf(AttributeTable ba, int n, int fc) {
        return 0;
    }

    public static void register(AttributeTable ba, int n, int fc) {
    }

    public static Color getColor(AttributeTable ba, int n, int fc, Object objectValue, int n2, int n3) {
        return null;
    }
}
