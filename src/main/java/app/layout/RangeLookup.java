package app.layout;

import app.model.ref.CellInfo;
import emo.doors.CellData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The series of the charts kept in a cell table: for each chart (by its index) the list of its
 * series, each with its reference info, its kind (values or categories), its group and whether it
 * is linked to cells. CellValues reads the series' texts and values through it; the chart that
 * owns the series adds them with addSeries.
 */
public final class RangeLookup {

    /** A series has values. */
    public static final int VALUES = 0;
    /** A series gives the categories. */
    public static final int CATEGORIES = 1;

    /** One series of a chart. */
    public static final class Series {
        private final int index;
        private final int kind;
        private final int group;
        private final boolean linked;
        private final CellInfo info;

        public Series(int index, int kind, int group, boolean linked, CellInfo info) {
            this.index = index;
            this.kind = kind;
            this.group = group;
            this.linked = linked;
            this.info = info;
        }

        public int getIndex() {
            return index;
        }

        public int getKind() {
            return kind;
        }

        public int getGroup() {
            return group;
        }

        public boolean isLinked() {
            return linked;
        }

        public CellInfo getInfo() {
            return info;
        }
    }

    private static final class Chart {
        final List<Series> series = new ArrayList<Series>();
        boolean compact;
    }

    private static final Map<CellData, Map<Integer, Chart>> CHARTS = new WeakHashMap<CellData, Map<Integer, Chart>>();

    private RangeLookup() {
    }

    private static synchronized Chart chart(CellData data, int chartIndex, boolean create) {
        Map<Integer, Chart> charts = CHARTS.get(data);
        if (charts == null) {
            if (!create || data == null) {
                return null;
            }
            charts = new java.util.HashMap<Integer, Chart>();
            CHARTS.put(data, charts);
        }
        Chart c = charts.get(chartIndex);
        if (c == null && create) {
            c = new Chart();
            charts.put(chartIndex, c);
        }
        return c;
    }

    /** Adds a series to chart {@code chartIndex} of the cell table. */
    public static synchronized void addSeries(CellData data, int chartIndex, Series series) {
        chart(data, chartIndex, true).series.add(series);
    }

    /** Removes the series of chart {@code chartIndex}. */
    public static synchronized void clear(CellData data, int chartIndex) {
        Chart c = chart(data, chartIndex, false);
        if (c != null) {
            c.series.clear();
        }
    }

    /** Marks a chart compact: its series hold at most 4000 points instead of 32000. */
    public static synchronized void setCompactChart(CellData data, int chartIndex, boolean compact) {
        chart(data, chartIndex, true).compact = compact;
    }

    public static synchronized boolean isCompactChart(CellData data, int chartIndex) {
        Chart c = chart(data, chartIndex, false);
        return c != null && c.compact;
    }

    /** The series with index {@code seriesIndex}, or null. */
    public static synchronized Series getSeries(CellData data, int chartIndex, int seriesIndex) {
        Chart c = chart(data, chartIndex, false);
        if (c != null) {
            for (Series s : c.series) {
                if (s.index == seriesIndex) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The reference info of a series, or null when the chart has no such series. */
    public static synchronized CellInfo getSeriesInfo(CellData data, int chartIndex, int seriesIndex) {
        Series s = getSeries(data, chartIndex, seriesIndex);
        return s == null ? null : s.info;
    }

    /** The indices of the series that give the categories. */
    public static int[] getCategorySeries(CellData data, int chartIndex) {
        return select(data, chartIndex, CATEGORIES, -1, null);
    }

    /** The indices of the series that hold values. */
    public static int[] getValueSeries(CellData data, int chartIndex) {
        return select(data, chartIndex, VALUES, -1, null);
    }

    /** The indices of the series of group {@code group}; with categories, the category series only. */
    public static int[] getGroupSeries(CellData data, int chartIndex, int group, boolean categories) {
        return select(data, chartIndex, categories ? CATEGORIES : -1, group, null);
    }

    /** The indices of the series that are (or, with false, are not) linked to cells. */
    public static int[] getLinkedSeries(CellData data, int chartIndex, boolean linked) {
        return select(data, chartIndex, -1, -1, linked);
    }

    private static synchronized int[] select(CellData data, int chartIndex, int kind, int group, Boolean linked) {
        Chart c = chart(data, chartIndex, false);
        if (c == null) {
            return new int[0];
        }
        List<Integer> r = new ArrayList<Integer>();
        for (Series s : c.series) {
            if ((kind < 0 || s.kind == kind) && (group < 0 || s.group == group) && (linked == null || s.linked == linked)) {
                r.add(s.index);
            }
        }
        int[] a = new int[r.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = r.get(i);
        }
        return a;
    }
}
