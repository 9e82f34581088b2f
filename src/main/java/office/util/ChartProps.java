package office.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Integer properties of charts.
 */
public class ChartProps {

    private static final Map<String, Integer> values = new HashMap<>();

    private ChartProps() {
    }

    /** An integer property of a chart (by chart id, part and key); -1 when it was never set. */
    public static int getInt(Object model, int chartId, int part, int key) {
        Integer v = values.get(chartId + ":" + part + ":" + key);
        return v == null ? -1 : v;
    }

    public static void setInt(int chartId, int part, int key, int value) {
        values.put(chartId + ":" + part + ":" + key, value);
    }
}
