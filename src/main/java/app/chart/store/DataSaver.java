package app.chart.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the data of a chart with the document it is copied to: the chart's data is kept by
 * (binder, chart index) so the copy finds it.
 */
public class DataSaver {

    private final Map<Object, Map<Integer, Object>> saved = new HashMap<>();

    /** Keeps the chart's data for the binder under the chart index. */
    public void justSave(Object binder, Object chartData, int chartIndex, int flags, boolean replace, int mode) {
        Map<Integer, Object> m = saved.computeIfAbsent(binder, k -> new HashMap<>());
        if (replace || !m.containsKey(chartIndex)) {
            m.put(chartIndex, chartData);
        }
    }

    public Object getSaved(Object binder, int chartIndex) {
        Map<Integer, Object> m = saved.get(binder);
        return m == null ? null : m.get(chartIndex);
    }
}
