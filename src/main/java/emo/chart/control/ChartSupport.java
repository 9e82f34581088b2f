package emo.chart.control;

import app.model.sheet.Document2;
import java.awt.Rectangle;

/**
 * The class type of ChartSupport.
 */
public class ChartSupport {
    public static void computeBounds(Rectangle rectangle, Document2 document2, boolean flag) {
    }
}
