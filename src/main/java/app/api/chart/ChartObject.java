package app.api.chart;

/**
 * A chart placed in a sheet as the chart API sees it: its index in the book's chart list.
 */
public class ChartObject {

    private int chartIndex = -1;

    public int getChartIndex() {
        return chartIndex;
    }

    public void setChartIndex(int chartIndex) {
        this.chartIndex = chartIndex;
    }
}
