package app.chart.data;

import emo.chart.control.ChartControl;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * The content of a chart object on a sheet: the chart control that draws it, and the name and
 * range of the data it plots.
 * <p>
 * Stand-in for the chart renderer: the control is kept as given; the data, type and layout stay
 * as set.
 */
public class ChartData implements SolidContentInterface {

    private static int lastId;

    private final int id;
    private ChartControl chartControl;
    private String sourceName;
    private Object sourceRange;

    public ChartData(ChartControl chartControl, String sourceName, Object sourceRange) {
        synchronized (ChartData.class) {
            this.id = ++lastId;
        }
        this.chartControl = chartControl;
        this.sourceName = sourceName;
        this.sourceRange = sourceRange;
    }

    public int getId() {
        return id;
    }

    public ChartControl getChartControl() {
        return chartControl;
    }

    public void setChartControl(ChartControl chartControl) {
        this.chartControl = chartControl;
    }

    /** Name of the book or sheet the data comes from. */
    public String getSourceName() {
        return sourceName;
    }

    public Object getSourceRange() {
        return sourceRange;
    }

    public void setSource(String name, Object range) {
        this.sourceName = name;
        this.sourceRange = range;
    }
}
