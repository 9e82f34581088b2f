package emo.chart.control;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

/**
 * The class type of ChartFactory.
 */
public class ChartFactory {
    public static void setTextAttribute(ChartControl chartControl, int n1, Object value, int n2) {
    }

    public static void setTextFlag(ChartControl chartControl, boolean flag, int n) {
    }

    public static void editChart(ChartControl chartControl) {
    }

    public static void copyLinks(CellData cellData1, int n1, CellData cellData2, int n2) {
    }

    public static void setTextFont(ChartControl chartControl, String text, int n) {
    }

    public static void refreshText(ChartControl chartControl) {
    }

    public static void setTextSize(ChartControl chartControl, float f, int n) {
    }

    public static void formatChart(ChartControl chartControl) {
    }

    public static boolean hasChartObject(ISolidObject[] iSolidObjects) {
        return false;
    }
}
