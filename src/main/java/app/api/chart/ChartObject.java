package app.api.chart;

/**
 * Chart object.
 */
public class ChartObject {


}
