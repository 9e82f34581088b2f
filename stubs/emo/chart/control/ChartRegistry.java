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

    public static ChartRegistry getInstance(AppContext appContext) {
        Object registry = instanceByKey.get(Arrays.asList((Object) appContext));
        if (!(registry instanceof ChartRegistry)) {
            registry = new ChartRegistry();
            instanceByKey.put(Arrays.asList((Object) appContext), registry);
        }
        return (ChartRegistry) registry;
    }

    private final java.util.List<java.util.function.Consumer<ChartControl>> listeners = new java.util.ArrayList<>();

    public void addChangeListener(java.util.function.Consumer<ChartControl> listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that a chart changed, and repaints it. */
    public void notifyChanged(ChartControl control) {
        for (java.util.function.Consumer<ChartControl> l : new java.util.ArrayList<>(listeners)) {
            l.accept(control);
        }
        control.repaint();
    }

}
