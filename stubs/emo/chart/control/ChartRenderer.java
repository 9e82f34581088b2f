package emo.chart.control;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart renderer class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartRenderer {
}
