package emo.chart.control;

/**
 * The class type of ChartRenderer.
 */
public class ChartRenderer {
}
