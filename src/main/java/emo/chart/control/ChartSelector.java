package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartSelector.
 */
public class ChartSelector {
    public static void selectElement(AppContext appContext, ChartControl chartControl, String text, boolean flag) {
    }
}
