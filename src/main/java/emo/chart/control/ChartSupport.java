package emo.chart.control;

import app.model.sheet.Document2;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import java.awt.Rectangle;

/**
 * The class type of ChartSupport.
 */
public class ChartSupport {
    public static void computeBounds(Rectangle rectangle, Document2 document2, boolean flag) {
    }

    public static void refreshCharts(AppContext appContext, Workbook workbook, boolean flag) {
    }
}
