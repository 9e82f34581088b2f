package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import javax.swing.JPanel;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart thumbnail panel class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartThumbnailPanel extends JPanel {
    private String hint;
    private Object charts;
    private EDialog dlg;

    public ChartThumbnailPanel(EDialog dlg, int width, int height, int mode) {
        this.dlg = dlg;
    }

    public ChartThumbnailPanel(ChartWizardDialog chartWizardDialog, int width, int height, int mode) {
    }


    public void setHint(String text) {
        this.hint = text;
    }

    public void setCharts(Object value) {
        this.charts = value;
    }

    public void refresh() {
    }
}
