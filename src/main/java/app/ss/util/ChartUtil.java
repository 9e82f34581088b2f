package app.ss.util;

import emo.chart.control.ChartControl;
import emo.system.AppContext;

/**
 * Class chart util used by the sheet program.
 */
public class ChartUtil {
    public static void refresh(ChartControl chartControl) {
    }

    public static void refreshChart(ChartControl chartControl) {
    }

    public static Object getChartControl(AppContext appContext, boolean flag, boolean flag2) {
        return null;
    }
}
