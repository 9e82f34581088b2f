package emo.chart.dialog.wizard;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard dialog class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartWizardDialog {
    public Object ok;
    private Object model;
    private int dailogType;

    public Object getModel() {
        return model;
    }

    public void show() {
    }

    public void requestFocus() {
    }

    public int getDailogType() {
        return dailogType;
    }
}
