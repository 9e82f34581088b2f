package emo.chart.control;

/**
 * The class type of ChartTextEditor.
 */
public class ChartTextEditor {
}
