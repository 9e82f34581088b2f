package app.ss.util;

import emo.chart.control.ChartControl;
import emo.system.AppContext;

/**
 * Class chart util used by the sheet program.
 */
public class ChartUtil {
    public static void refresh(ChartControl control) {
    }

    public static void refreshChart(ChartControl chart) {
    }

    public static Object getChartControl(AppContext mainControl, boolean flag, boolean flag2) {
        return null;
    }

    public static ChartControl getActiveChart(Object mainControl, boolean flag, boolean flag2) {
        return null;
    }
}
