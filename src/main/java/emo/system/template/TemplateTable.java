package emo.system.template;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The table of recent documents on the start page; its cells are not edited, a double click opens the row's document. */
public class TemplateTable extends JTable {
    private static final long serialVersionUID = 1L;

    private final TemplatePanel panel;

    public TemplateTable(TemplatePanel panel, DefaultTableModel model) {
        super(model);
        this.panel = panel;
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                String[] paths = panel.host.getRecentFiles().getPaths();
                if (e.getClickCount() == 2 && row >= 0 && row < paths.length) {
                    panel.host.launcher.openFile(paths[row], 1, 1, "");
                }
            }
        });
    }

    public TemplatePanel getPanel() {
        return panel;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
