package emo.chart.control;

import emo.system.AppContext;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart helper class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartHelper {
    public static void select(AppContext appContext, ChartControl chartControl, String text) {
    }
}
