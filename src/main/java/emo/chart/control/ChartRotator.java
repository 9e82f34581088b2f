package emo.chart.control;

/**
 * The class type of ChartRotator.
 */
public class ChartRotator {
    public static Object getInstance(Object value) {
        return null;
    }
}
