package app.chart.dialog.common;

/**
 * Sheet view dialog.
 */
public class SheetViewDialog {


}
