package app.chart.store;

/**
 * Data saver.
 */
public class DataSaver {


}
