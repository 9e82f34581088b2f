package emo.chart.control;

/**
 * The class type of ChartHelper.
 */
public class ChartHelper {
}
