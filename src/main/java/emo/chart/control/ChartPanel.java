package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartPanel.
 */
public class ChartPanel {
    public static Object getInstance(AppContext appContext) {
        return null;
    }
}
