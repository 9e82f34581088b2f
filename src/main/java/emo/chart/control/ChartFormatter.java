package emo.chart.control;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart formatter class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartFormatter {
    public static void setAlignment(ChartControl chartControl, int n1, int n2) {
    }

    public static void setIndent(ChartControl chartControl, int n1, int n2) {
    }

    public static void refresh(ChartControl chartControl) {
    }
}
