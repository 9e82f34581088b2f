package app.api.chart;

/**
 * Chart service.
 */
public interface ChartService {


}
