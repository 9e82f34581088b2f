package app.chart.dialog.common;

/**
 * Cell paste task.
 */
public class CellPasteTask {


}
