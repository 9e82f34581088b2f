package emo.chart.control;

/**
 * The class type of ChartCommands.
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
}
