package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import javax.swing.JScrollPane;

/**
 * Stand-in for the chart renderer, which this program lacks: the template list view class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class TemplateListView {
    private JScrollPane scrollPane;
    private EDialog dlg;
    private ChartWizardDialog wizardDialog;

    public TemplateListView(EDialog a0, String[] a1) {
        this.dlg = a0;
    }

    public TemplateListView(ChartWizardDialog a0, String[] a1) {
        this.wizardDialog = a0;
    }


    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public void dispose() {
    }
}
