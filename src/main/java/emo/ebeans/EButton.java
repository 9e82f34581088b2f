package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A push button. The dialog forms place it on a panel at x, y (with a width, 75 by default) and
 * take its mnemonic; the owner argument is the dialog, which adds its own listener.
 */
public class EButton extends JButton {
    private static final long serialVersionUID = 1L;

    public static final int WIDTH = 75;
    public static final int HEIGHT = 22;

    {
        // the text fits the bounds the forms give (the look and feel's wide margins cut "Cancel" or a level button's digit)
        setMargin(new java.awt.Insets(0, 0, 0, 0));
    }

    public EButton() {
    }

    public EButton(String text) {
        super(text);
    }

    public EButton(Icon icon) {
        super(icon);
    }

    public EButton(String text, Icon icon) {
        super(text, icon);
    }

    public EButton(String text, char mnemonic) {
        super(text);
        setMnemonic(mnemonic);
    }

    public EButton(String text, Container panel, int x, int y, Object owner) {
        this(text, panel, x, y, WIDTH, owner);
    }

    public EButton(String text, Container panel, int x, int y, int width, Object owner) {
        super(text);
        added(panel, x, y, width);
    }

    public EButton(String text, char mnemonic, Container panel, int x, int y, Object owner) {
        this(text, mnemonic, panel, x, y, WIDTH, owner);
    }

    public EButton(String text, char mnemonic, Container panel, int x, int y, int width, Object owner) {
        this(text, mnemonic);
        added(panel, x, y, width);
    }

    public void setMnemonic(char c) {
        super.setMnemonic(c);
    }

    /** Sets the text and its mnemonic. */
    public void setText(String text, char mnemonic) {
        setText(text);
        setMnemonic(mnemonic);
    }

    private boolean doubleButton;
    private javax.swing.JPopupMenu popup;

    /** Whether the button has a drop-down part (a menu opened from it). */
    public void setDoubleButton(boolean doubleButton) {
        this.doubleButton = doubleButton;
    }

    public boolean isDoubleButton() {
        return doubleButton;
    }

    /** The menu shown from the button, if any, is hidden. */
    public void closePopup() {
        if (popup != null) {
            popup.setVisible(false);
        }
        for (java.awt.Component c : getComponents()) {
            if (c instanceof javax.swing.JPopupMenu) {
                c.setVisible(false);
            }
        }
    }

    /**
     * Opens the button's drop-down menu: listeners get an action event of id -1 (true) or -2
     * (false, the menu selection is cleared).
     */
    public void popup(boolean open) {
        java.awt.event.ActionEvent e = new java.awt.event.ActionEvent(this, open ? -1 : -2, getActionCommand());
        for (java.awt.event.ActionListener l : getActionListeners()) {
            l.actionPerformed(e);
        }
    }

    /** Keeps the menu shown from the button, for {@link #closePopup}. */
    public void setPopup(javax.swing.JPopupMenu popup) {
        this.popup = popup;
    }

    /** Places the button on panel at x, y with the default size; returns it. */
    public EButton added(Container panel, int x, int y) {
        return added(panel, x, y, WIDTH);
    }

    /** Places the button at its default width; {@code owner} is the dialog it belongs to. */
    public EButton added(Container panel, int x, int y, Object owner) {
        return added(panel, x, y, WIDTH);
    }

    public EButton added(Container panel, int x, int y, int width) {
        setPreferredSize(new Dimension(width, HEIGHT));
        setBounds(x, y, width, HEIGHT);
        if (panel != null) {
            panel.add(this);
        }
        return this;
    }

    /** Places the button on panel at x, y with a width; the owner is the dialog. */
    public EButton added(Container panel, int x, int y, int width, Object owner) {
        return added(panel, x, y, width);
    }

    public void setEnabled(Boolean b) {
        setEnabled(b != null && b.booleanValue());
    }
}
