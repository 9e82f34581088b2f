package emo.chart.control;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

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

    public static ChartControl findChartControl(AppContext appContext, boolean flag) {
        return null;
    }

    public static ChartControl getActiveChart(AppContext appContext, boolean flag) {
        return null;
    }

    public static int toPosition(int n) {
        return 0;
    }

    public static boolean isPlotInside(ISolidObject[] iSolidObjects, int n1, int n2, Object value) {
        return false;
    }
}
