package app.chart.dialog;

/**
 * Pattern panel.
 */
public class PatternPanel {

    private FillTask fillTask;
    private ChartFormatDialog chartFormatDialog;

    private boolean opaque;

    public PatternPanel(FillTask fillTask, ChartFormatDialog chartFormatDialog, int n) {
        this.fillTask = fillTask;
        this.chartFormatDialog = chartFormatDialog;
    }

    public void setOpaque(boolean flag) {
        this.opaque = flag;
    }
}
