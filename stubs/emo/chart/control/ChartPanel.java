package emo.chart.control;

import emo.system.AppContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart panel class keeps the data,
 * type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartPanel {
    private static final Map<Object, Object> instanceByKey = new HashMap<>();

    /** The chart panel of a main control, made on first use. */
    public static ChartPanel getInstance(AppContext appContext) {
        Object key = Arrays.asList((Object) appContext);
        Object p = instanceByKey.get(key);
        if (!(p instanceof ChartPanel)) {
            p = new ChartPanel();
            instanceByKey.put(key, p);
        }
        return (ChartPanel) p;
    }

    /** The chart the panel shows, or null. */
    private ChartControl chart;

    /** Shows the chart's settings in the panel. */
    public void update(ChartControl chart) {
        this.chart = chart;
    }

    /** Shows no chart. */
    public void clear() {
        this.chart = null;
    }

    public ChartControl getChart() {
        return chart;
    }

}
