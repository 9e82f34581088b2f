package app.chart.mediator;

/**
 * Paints a chart control; refresh asks for a new painting after its source data changed.
 * <p>
 * Stand-in for the chart renderer: the painter counts refresh requests; the chart's data, type
 * and layout stay as set.
 */
public class ChartPainter {

    private int refreshCount;

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
