/*
 * Radio button whose constructors set its text, initial selection and mnemonic; the added methods
 * place it on a panel and return it for chaining.
 */
package emo.ebeans;

import java.awt.Container;

import javax.swing.JRadioButton;

/** A radio button with a mnemonic; an {@link EButtonGroup} makes a set of them exclusive. */
public class ERadioButton extends JRadioButton {
    private static final long serialVersionUID = 1L;

    public ERadioButton(String text) {
        super(text);
    }

    public ERadioButton(String text, boolean selected) {
        super(text, selected);
    }

    public ERadioButton(String text, boolean selected, char mnemonic) {
        super(text, selected);
        // A lowercase letter is taken as its uppercase key, so 'a' and 'A' give the same mnemonic.
        setMnemonic(mnemonic);
    }

    public ERadioButton added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, 0);
        return this;
    }

    public ERadioButton added(Container panel, int x, int y, int width) {
        EBeanUtilities.place(panel, this, x, y, width);
        return this;
    }
}
