package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartUpdater.
 */
public class ChartUpdater {
    public static void refresh(AppContext appContext) {
    }
}
