package emo.system.template;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Opens a template of the ranking list on a double click. An entry holds the template's name and
 * key (its file) joined by ';'.
 */
public class RankMouseListener extends MouseAdapter {

    private final TemplatePanel panel;

    public RankMouseListener(TemplatePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || !(e.getSource() instanceof JList)) {
            return;
        }
        JList<?> list = (JList<?>) e.getSource();
        int index = list.locationToIndex(e.getPoint());
        if (index < 0 || panel.host == null) {
            return;
        }
        String entry = String.valueOf(list.getModel().getElementAt(index));
        int sep = entry.lastIndexOf(';');
        if (sep >= 0) {
            panel.host.launcher.openFile(entry.substring(sep + 1), 1, 1, "");
        }
    }
}
