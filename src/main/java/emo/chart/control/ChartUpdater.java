package emo.chart.control;

/**
 * The class type of ChartUpdater.
 */
public class ChartUpdater {
}
