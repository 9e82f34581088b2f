package emo.chart.dialog.wizard;

import java.awt.Component;
import java.util.Vector;

/**
 * Stand-in for the chart renderer, which this program lacks: the all charts panel class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class AllChartsPanel extends javax.swing.JPanel {
    private Vector recommendedCharts = new Vector();
    private Component previewComponent;
    private boolean opaque;
    private ChartWizardDialog wizardDialog;

    public AllChartsPanel(ChartWizardDialog a0) {
        this.wizardDialog = a0;
    }


    public void setOpaque(boolean flag) {
        this.opaque = flag;
        super.setOpaque(flag);
    }

    public void loadRecommended() {
    }

    public Vector getRecommendedCharts() {
        return recommendedCharts;
    }

    public Component getPreviewComponent() {
        return previewComponent;
    }

    public void dispose() {
    }

    public void refresh() {
    }
}
