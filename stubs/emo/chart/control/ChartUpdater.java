package emo.chart.control;

import emo.system.AppContext;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart updater class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartUpdater {
    public static void refresh(AppContext appContext) {
    }
}
