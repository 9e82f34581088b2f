package emo.chart.control;

import emo.system.AppContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart actions class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartActions {
    private static final Map<Object, Boolean> editingByKey = new HashMap<>();

    public static void updateMenus(ChartControl chartControl) {
    }

    public static boolean isEditing(AppContext appContext) {
        Boolean found = editingByKey.get(Arrays.asList((Object) appContext));
        return found == null ? false : found;
    }

    public static void stopEditing(AppContext appContext) {
    }

    public static void showDataSource(Object value) {
    }

    /** Records the answer {@link #isEditing} gives for these arguments. */
    public static void putEditing(AppContext appContext, boolean flag) {
        editingByKey.put(Arrays.asList((Object) appContext), flag);
    }
}
