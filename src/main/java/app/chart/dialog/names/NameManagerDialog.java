package app.chart.dialog.names;

/**
 * Name manager dialog.
 */
public class NameManagerDialog {


}
