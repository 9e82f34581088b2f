package emo.ebeans;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** The cell renderer of the program's lists: the item's text in the dialog font. */
public class EListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
            boolean focus) {
        Component c = super.getListCellRendererComponent(list, value, index, selected, focus);
        c.setFont(UIConstants.FONT);
        return c;
    }
}
