package app.chart.mediator;

/**
 * Chart painter.
 */
public class ChartPainter {

    public void refresh() {
    }
}
