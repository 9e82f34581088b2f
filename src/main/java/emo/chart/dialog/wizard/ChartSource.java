package emo.chart.dialog.wizard;

/**
 * The data a chart of the wizard is drawn from: the range text it was given and whether the
 * wizard may change it (a chart on a pivot table or a linked source is read-only).
 */
public class ChartSource {
    private String range;
    private boolean readOnly;

    public ChartSource(String range, boolean readOnly) {
        this.range = range;
        this.readOnly = readOnly;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
