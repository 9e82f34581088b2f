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

    /** The names of the templates found, shown in a list (none when the folder is empty). */
    private final javax.swing.JList list;

    public TemplateListView(EDialog dlg, String[] templateNames) {
        this.dlg = dlg;
        this.list = new javax.swing.JList(templateNames == null ? new String[0] : templateNames);
        this.list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        if (templateNames != null && templateNames.length > 0) {
            this.list.setSelectedIndex(0);
        }
        // choosing a template shows it in the template panel the list sits in
        this.list.addListSelectionListener(e -> {
            ChartTemplatePanel panel = (ChartTemplatePanel) javax.swing.SwingUtilities.getAncestorOfClass(
                    ChartTemplatePanel.class, list);
            if (!e.getValueIsAdjusting() && panel != null && list.getSelectedIndex() >= 0) {
                panel.selectTemplate(list.getSelectedIndex());
            }
        });
        this.scrollPane = new JScrollPane(list);
    }

    public TemplateListView(ChartWizardDialog wizardDialog, String[] templateNames) {
        this((EDialog) wizardDialog, templateNames);
        this.wizardDialog = wizardDialog;
    }

    /** The index of the template chosen, or -1. */
    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }


    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public void dispose() {
    }
}
