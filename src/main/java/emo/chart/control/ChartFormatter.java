package emo.chart.control;

/**
 * The class type of ChartFormatter.
 */
public class ChartFormatter {
    public static void setAlignment(ChartControl chartControl, int n1, int n2) {
    }

    public static void setIndent(ChartControl chartControl, int n1, int n2) {
    }

    public static void refresh(ChartControl chartControl) {
    }
}
