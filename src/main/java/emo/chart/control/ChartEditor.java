package emo.chart.control;

/**
 * The class type of ChartEditor.
 */
public class ChartEditor {
}
