package app.layout;

/**
 * Class chart object used by the sheet program.
 */
public class ChartObject {
    int chartIndex;

    public int getChartIndex() {
        return chartIndex;
    }
}
