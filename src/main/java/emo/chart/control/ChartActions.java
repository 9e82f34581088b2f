package emo.chart.control;

import emo.system.AppContext;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart actions class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartActions {

    public static void updateMenus(ChartControl chartControl) {
    }

    /** Whether a chart is being edited in the main control: the registered chart is active. */
    public static boolean isEditing(AppContext appContext) {
        ChartControl chart = ChartFactory.getActiveChart(appContext, false);
        return chart != null && chart.isActive();
    }

    public static void stopEditing(AppContext appContext) {
    }

    public static void showDataSource(Object value) {
    }

}
