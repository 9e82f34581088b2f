package emo.chart.control;

/**
 * The class type of ChartRegistry.
 */
public class ChartRegistry {
}
