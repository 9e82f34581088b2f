package app.chart.view;

import emo.interfaces.graphics.IShapeMediator;

/**
 * The editing component of a chart that shows sheet data (a sheet embedded in the chart editor):
 * it has its own shape mediator and ends chart editing on request.
 */
public interface SheetComponent {

    IShapeMediator getMediator();

    /** Ends the edit of the chart in the component. */
    void stopChartEdit();
}
