package app.api.chart;

/**
 * A chart placed in a sheet as the chart API sees it: its index in the book's chart list. The
 * chart holders of the sheets (app.book.data.ClipItemHolder) are the chart objects.
 */
public interface ChartObject {

    int getChartIndex();

    void setChartIndex(int chartIndex);
}
