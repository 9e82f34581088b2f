package emo.ebeans;

import javax.swing.JPopupMenu;

/** A pop-up menu of the program; it holds {@link EMenuItem}s. */
public class EPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    public EPopupMenu() {
    }

    public EPopupMenu(String label) {
        super(label);
    }
}
