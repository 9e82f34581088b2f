package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartRefresher.
 */
public class ChartRefresher {
    public static void refresh(AppContext appContext) {
    }
}
