package emo.chart.control;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart rotator class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartRotator {
    private static final Map<Object, Object> instanceByKey = new HashMap<>();

    public static ChartRotator getInstance(Object value) {
        Object rotator = instanceByKey.get(Arrays.asList(value));
        if (!(rotator instanceof ChartRotator)) {
            rotator = new ChartRotator();
            instanceByKey.put(Arrays.asList(value), rotator);
        }
        return (ChartRotator) rotator;
    }

    /** The step one rotation turns a 3-D chart by, in degrees. */
    public static final int STEP = 10;
    private final Map<ChartControl, Integer> rotations = new java.util.WeakHashMap<>();

    /** Turns the 3-D chart by one step around its vertical axis and lays it out again. */
    public void rotate(ChartControl chart) {
        if (chart == null) {
            return;
        }
        rotations.put(chart, (getRotation(chart) + STEP) % 360);
        chart.setLayoutChanged(true);
        chart.updateLayout();
    }

    public int getRotation(ChartControl chart) {
        return rotations.getOrDefault(chart, 0);
    }

}
