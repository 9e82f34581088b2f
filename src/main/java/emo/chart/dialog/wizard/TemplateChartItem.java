package emo.chart.dialog.wizard;

import emo.chart.control.ChartControl;

/**
 * The class type of TemplateChartItem.
 */
public class TemplateChartItem {
    private ChartControl control;
    public TemplateChartItem(ChartControl a0) {
        this.control = a0;
    }
}
