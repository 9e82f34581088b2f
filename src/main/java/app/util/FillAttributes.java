package app.util;

import emo.doors.AttributeTable;
import java.awt.Color;

/**
 * Class fill attributes used by the sheet program.
 */
public class FillAttributes {
    public static int addColor(AttributeTable attributeTable, int n, int n2, Color color) {
        return 0;
    }

    public static int addNone(AttributeTable attributeTable, int n, int n2, boolean flag) {
        return 0;
    }

    public static int indexOf(AttributeTable attributeTable, int n, int n2) {
        return 0;
    }

    public static void register(AttributeTable attributeTable, int n, int n2) {
    }

    public static Color getColor(AttributeTable attributeTable, int n, int n2, Object objectValue, int n3, int n4) {
        return null;
    }
}
