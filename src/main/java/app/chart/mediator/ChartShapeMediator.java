package app.chart.mediator;

/**
 * Chart shape mediator.
 */
public class ChartShapeMediator {


}
