package app.ss.util;

import emo.chart.control.ChartControl;

/**
 * Class chart util used by the sheet program.
 */
public class ChartUtil {
    public static void refresh(ChartControl chartControl) {
    }

    public static void refreshChart(ChartControl chartControl) {
    }
}
