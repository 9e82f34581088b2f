package emo.chart.dialog.wizard;

/**
 * The class type of ChartWizardDialog.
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
