package app.common.layout;

import app.core.sheet.Sheet;
import app.page.core.LayoutElement;

/**
 * Layout util.
 */
public class LayoutUtil {

    private static String templateDir;

    public static int getColumnX(Sheet sheet, int i, int i2) {
        return 0;
    }

    public static float getRowY(Sheet sheet, int i, int i2) {
        return 0f;
    }

    public static boolean isValidId(int i) {
        return false;
    }

    public static String getTemplateDir() {
        return templateDir;
    }

    public static Object findNode(LayoutElement layoutElement) {
        return null;
    }
}
