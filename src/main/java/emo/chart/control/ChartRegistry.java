package emo.chart.control;

import emo.system.AppContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart registry class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartRegistry {
    private static final Map<Object, Object> instanceByKey = new HashMap<>();

    public static Object getInstance(AppContext appContext) {
        return instanceByKey.get(Arrays.asList((Object) appContext));
    }

    /** Records the answer {@link #getInstance} gives for these arguments. */
    public static void putInstance(AppContext appContext, Object value) {
        instanceByKey.put(Arrays.asList((Object) appContext), value);
    }
}
