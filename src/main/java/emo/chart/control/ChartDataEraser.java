package emo.chart.control;

/**
 * The class type of ChartDataEraser.
 */
public class ChartDataEraser {
    public static void clear(ChartControl chartControl) {
    }
}
