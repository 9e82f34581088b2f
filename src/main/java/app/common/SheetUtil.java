package app.common;

import app.model.sheet.SheetModel;
import emo.system.AppContext;
import java.awt.Font;

/**
 * Sheet util.
 */
public class SheetUtil {

    public static int columnWidthSum(SheetModel sheetModel, int i, int i2, float f) {
        return 0;
    }

    public static boolean isValidIndex(int i) {
        return false;
    }

    public static Font createFont(Object value, float f) {
        return null;
    }

    public static int rowHeightSum(SheetModel sheetModel, int i, int i2, float f) {
        return 0;
    }

    public static Object scaledColumnWidth(SheetModel sheetModel, int i) {
        return null;
    }

    public static Object scaledRowHeight(SheetModel sheetModel, int i) {
        return null;
    }

    public static void appendColumnName(StringBuffer stringBuffer, int i) {
    }

    public static void refresh(AppContext appContext) {
    }
}
