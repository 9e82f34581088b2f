package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import javax.swing.JScrollPane;

/**
 * The class type of TemplateListView.
 */
public class TemplateListView {
    private JScrollPane scrollPane;
    private ChartWizardDialog wizardDialog;
    private EDialog dlg;

    public TemplateListView(ChartWizardDialog a0, String[] a1) {
        this.wizardDialog = a0;
    }

    public TemplateListView(EDialog a0, String[] a1) {
        this.dlg = a0;
    }


    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public void dispose() {
    }
}
