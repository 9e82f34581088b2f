package emo.system.template;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The table of recent documents on the start page; its cells are not edited. */
public class TemplateTable extends JTable {
    private static final long serialVersionUID = 1L;

    private final TemplatePanel panel;

    public TemplateTable(TemplatePanel panel, DefaultTableModel model) {
        super(model);
        this.panel = panel;
    }

    public TemplatePanel getPanel() {
        return panel;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
