package app.chart.data;

/**
 * Chart range move edit.
 */
public class ChartRangeMoveEdit {


}
