package app.chart.data;

/**
 * Chart data.
 */
public class ChartData {

    private Object chartControl;
    private String sourceName;
    private Object sourceRange;

    public Object getChartControl() {
        return chartControl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Object getSourceRange() {
        return sourceRange;
    }
}
