package app.embed.chart;

import app.core.sheet.Sheet;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * Class sheet chart support used by the sheet program.
 */
public class SheetChartSupport {
    public static void register(AppContext wb, Sheet sheet, ISolidObject newShape) {
    }
}
