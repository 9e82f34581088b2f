package emo.ebeans;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JWindow;

/**
 * A pop-up window over the main window (the paste-options button, say): a borderless window
 * whose content the subclass fills through {@link #getContainer()}.
 */
public class EDefaultPopupFactory$WindowPopup extends JWindow {
    private static final long serialVersionUID = 1L;

    private final int flags;

    public EDefaultPopupFactory$WindowPopup(Window owner, int flags) {
        super(owner);
        this.flags = flags;
        getContentPane().setLayout(new java.awt.BorderLayout());
    }

    public int getFlags() {
        return flags;
    }

    /** The panel that holds the pop-up's content. */
    public Container getContainer() {
        return getContentPane();
    }

    /** Shows the pop-up at x, y on the screen. */
    public void showAt(int x, int y) {
        setLocation(x, y);
        setVisible(true);
    }

    /** Shows the pop-up for the invoker at x, y on the screen. */
    public void show(java.awt.Component invoker, int x, int y) {
        showAt(x, y);
    }

    public void closePopup() {
        setVisible(false);
    }
}
