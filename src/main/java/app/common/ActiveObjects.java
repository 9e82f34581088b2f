package app.common;

import emo.system.AppContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The chart being edited in a main control, if any; the chart editor registers itself while it
 * edits.
 */
public class ActiveObjects {

    private static final Map<AppContext, Object> ACTIVE_CHARTS = new WeakHashMap<>();

    public static synchronized void setActiveChart(AppContext context, Object chart) {
        if (chart == null) {
            ACTIVE_CHARTS.remove(context);
        } else {
            ACTIVE_CHARTS.put(context, chart);
        }
    }

    /** The chart control being edited in the main control, or null. */
    public static synchronized Object getActiveChart(AppContext context, boolean create, boolean select) {
        return ACTIVE_CHARTS.get(context);
    }
}
