/*
 * A JCheckBox made with its text, its first selected state and, optionally, a mnemonic. Each added
 * form places the box on a panel at x, y through EBeanUtilities.place and returns the box, so a
 * form can build and place a box in one expression.
 */
package emo.ebeans;

import java.awt.Container;

import javax.swing.JCheckBox;

/** A check box with a mnemonic; the owner arguments are the dialog, which adds its listeners. */
public class ECheckBox extends JCheckBox {
    private static final long serialVersionUID = 1L;

    public ECheckBox(String text) {
        super(text);
    }

    public ECheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public ECheckBox(String text, boolean selected, char mnemonic) {
        super(text, selected);
        setMnemonic(mnemonic);
    }

    public ECheckBox(String text, boolean selected, char mnemonic, Object owner) {
        this(text, selected, mnemonic);
    }

    public ECheckBox(String text, boolean selected, char mnemonic, Object owner, Object listener) {
        this(text, selected, mnemonic);
    }

    /**
     * Passes width 0, where the four-argument form passes the caller's width.
     */
    public ECheckBox added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, 0);
        return this;
    }

    public ECheckBox added(Container panel, int x, int y, int width) {
        EBeanUtilities.place(panel, this, x, y, width);
        return this;
    }
}
