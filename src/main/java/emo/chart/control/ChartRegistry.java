package emo.chart.control;

import emo.system.AppContext;

/**
 * The class type of ChartRegistry.
 */
public class ChartRegistry {
    public static Object getInstance(AppContext appContext) {
        return null;
    }
}
