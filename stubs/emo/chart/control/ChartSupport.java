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
    /** The bounds a chart sheet's chart takes: the whole document pane, set into rectangle and returned. */
    public static Object computeBounds(Rectangle rectangle, Document2 document, boolean flag) {
        if (document instanceof java.awt.Component) {
            java.awt.Component c = (java.awt.Component) document;
            rectangle.setBounds(0, 0, c.getWidth(), c.getHeight());
        }
        return rectangle;
    }

    public static void refreshCharts(AppContext appContext, Workbook workbook, boolean flag) {
    }
}
