package app.chart.dialog.function;

/**
 * Function catalog.
 */
public class FunctionCatalog {


}
