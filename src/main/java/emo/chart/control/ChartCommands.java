package emo.chart.control;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart commands class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartCommands {
    public static void formatPart(ChartControl chartControl, int n, boolean flag) {
    }

    public static void setOrientation(ChartControl chartControl, int n, boolean flag) {
    }

    public static void setLayout(ChartControl chartControl, int n) {
    }

    public static void toggleDisplay(ChartControl chartControl) {
    }

    public static void selectGroup(ChartControl chartControl, int n, boolean flag) {
    }

    public static void autoFormat(ChartControl chartControl) {
    }

    public static void toggleSecondary(ChartControl chartControl) {
    }

    public static void setPosition(ChartControl chartControl, int n) {
    }

    public static void cycleSelection(ChartControl chartControl) {
    }

    public static void clearSelection(ChartControl chartControl) {
    }

    public static void applyDirection(ChartControl chartControl, boolean flag, int n) {
    }

    public static boolean selectAxis(Object value1, Object value2) {
        return false;
    }

    public static void formatSeriesPart(ChartControl chartControl, int n, boolean flag1, boolean flag2) {
    }

    public static void selectItem(ChartControl chartControl, int n) {
    }

    public void editChartData(Object value) {
    }

    public void setSeriesSource(Object value, String text) {
    }

    public static void changeChartType(Object value, int n) {
    }

    public void showCategoryAxis(Object value, boolean flag) {
    }

    public void showSeriesName(Object value, boolean flag) {
    }

    public void showHorizontalAxisTitle(Object value, boolean flag) {
    }

    public void showVerticalAxisTitle(Object value, boolean flag) {
    }
}
