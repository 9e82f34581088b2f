package emo.chart.control;

/**
 * The class type of ChartRotator.
 */
public class ChartRotator {
}
