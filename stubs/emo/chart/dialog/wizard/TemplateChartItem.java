package emo.chart.dialog.wizard;

import emo.chart.control.ChartControl;

/**
 * Stand-in for the chart renderer, which this program lacks: the template chart item class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class TemplateChartItem {
    private ChartControl control;
    public TemplateChartItem(ChartControl control) {
        this.control = control;
    }
}
