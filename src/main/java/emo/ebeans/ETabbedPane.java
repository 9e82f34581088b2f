package emo.ebeans;

import javax.swing.JTabbedPane;

/** A tabbed pane of the dialogs. */
public class ETabbedPane extends JTabbedPane {
    private static final long serialVersionUID = 1L;

    public ETabbedPane() {
    }

    public ETabbedPane(int placement) {
        super(placement);
    }

    private final java.util.Set<java.awt.Component> initialized = new java.util.HashSet<>();

    /** The dialog the pane sits in, or null. */
    private EDialog dialog() {
        java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(this);
        return w instanceof EDialog ? (EDialog) w : null;
    }

    /** Tabs that are EPanels build their controls for the dialog when the pane is first shown. */
    @Override
    public void addNotify() {
        super.addNotify();
        EDialog d = dialog();
        if (d == null) {
            return;
        }
        for (int i = 0; i < getTabCount(); i++) {
            java.awt.Component c = getComponentAt(i);
            if (c instanceof EPanel && initialized.add(c)) {
                ((EPanel) c).initComponents(d);
            }
        }
    }

    /** The dialog checks the tab being left (EDialog.autoCheck); a failed check keeps it. */
    @Override
    public void setSelectedIndex(int index) {
        EDialog d = dialog();
        java.awt.Component current = getSelectedComponent();
        if (d != null && current != null && index != getSelectedIndex() && !d.autoCheck(current)) {
            return;
        }
        super.setSelectedIndex(index);
    }
}
