package app.api.chart;

/**
 * Access to the charts of a workbook through the chart API; the chart access of the sheet program
 * implements it.
 */
public interface ChartService {
}
