package app.chart.util;

import app.model.sheet.SheetModel;
import java.util.Vector;

/**
 * Protection util.
 */
public class ProtectionUtil {

    public static Vector checkEditable(SheetModel sheetModel, int i, int i2, boolean flag) {
        return null;
    }

    public static Vector checkProtection(SheetModel sheetModel, int i, int i2, boolean flag) {
        return null;
    }
}
