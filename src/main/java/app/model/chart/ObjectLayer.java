package app.model.chart;

import static emo.system.Values.*;

/**
 * The ObjectLayer of the spreadsheet model.
 */
public class ObjectLayer {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    /** Re-anchors the layer's objects to their cells after cells moved; update returns the undo step. */
    public interface AnchorUpdater {
        emo.doors.undo.Change update();
    }

    /** The chart controls of the chart sheets drawn on this layer, by sheet key (setChartAt). */
    private final java.util.Map<Integer, emo.chart.control.ChartControl> charts = new java.util.HashMap<>();

    /** The chart control of the chart sheet with key sheetKey on this layer, or null. */
    public emo.chart.control.ChartControl getChartAt(int sheetKey) {
        return charts.get(sheetKey);
    }

    public void setChartAt(int sheetKey, emo.chart.control.ChartControl chart) {
        if (chart == null)
            charts.remove(sheetKey);
        else
            charts.put(sheetKey, chart);
    }

    /** The anchor updater set on the layer; without one, an update has nothing to re-anchor. */
    public AnchorUpdater getAnchorUpdater() {
        Object v = vget(values, vkey("AnchorUpdater"));
        return v instanceof AnchorUpdater ? (AnchorUpdater) v : () -> null;
    }

    public int[] getUsedExtent() {
        Object v = vget(values, vkey("UsedExtent"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }
}
