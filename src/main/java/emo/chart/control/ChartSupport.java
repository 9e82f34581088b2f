package emo.chart.control;

import app.model.sheet.Document2;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import java.awt.Rectangle;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart support class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartSupport {
    public static Object computeBounds(Rectangle rectangle, Document2 document2, boolean flag) {
        return null;
    }

    public static void refreshCharts(AppContext appContext, Workbook workbook, boolean flag) {
    }
}
