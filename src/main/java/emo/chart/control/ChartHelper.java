package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartHelper.
 */
public class ChartHelper {
    public static void select(AppContext appContext, ChartControl chartControl, String text) {
    }
}
