package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel whose children are placed by position. With a title it draws a titled border; it can
 * itself be added to another panel at a position.
 */
public class EPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public EPanel() {
        super(null);
    }

    public EPanel(LayoutManager layout) {
        super(layout);
    }

    public EPanel(int unused) {
        this();
    }

    /** A titled group box of the given size. */
    public EPanel(String title, int width, int height) {
        this();
        if (title != null && !title.isEmpty()) {
            setBorder(BorderFactory.createTitledBorder(title));
        }
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

    /** Adds this panel to parent at x, y; returns this. */
    public EPanel added(Container parent, int x, int y) {
        EBeanUtilities.place(parent, this, x, y, 0);
        return this;
    }

    /**
     * Builds the panel's controls for dialog. A panel that is a tab of an ETabbedPane gets this
     * call once, when the pane is first shown in the dialog.
     */
    public void initComponents(EDialog dialog) {
    }

    /** Drops the references to the children so that the dialog can be collected. */
    public void clearReference() {
        removeAll();
    }
}
