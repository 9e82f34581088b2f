package app.chart.view;

/**
 * Sheet component.
 */
public class SheetComponent {

    public void stopChartEdit() {
    }
}
