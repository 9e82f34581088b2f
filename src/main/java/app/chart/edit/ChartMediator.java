package app.chart.edit;

/**
 * Chart mediator.
 */
public class ChartMediator {


}
