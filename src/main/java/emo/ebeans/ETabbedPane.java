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
}
