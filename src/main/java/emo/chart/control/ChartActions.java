package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartActions.
 */
public class ChartActions {
    public static void updateMenus(ChartControl chartControl) {
    }

    public static boolean isEditing(AppContext appContext) {
        return false;
    }

    public static void stopEditing(AppContext appContext) {
    }

    public static void showDataSource(Object value) {
    }
}
