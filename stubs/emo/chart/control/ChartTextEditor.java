package emo.chart.control;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart text editor class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartTextEditor extends app.model.sheet.ActiveEditor {
}
