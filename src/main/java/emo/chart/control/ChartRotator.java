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

    public static Object getInstance(Object value) {
        return instanceByKey.get(Arrays.asList((Object) value));
    }

    /** Records the answer {@link #getInstance} gives for these arguments. */
    public static void putInstance(Object value1, Object value2) {
        instanceByKey.put(Arrays.asList((Object) value1), value2);
    }
}
