package emo.ebeans;

import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JLabel;

/** A label; its mnemonic moves the focus to the component it labels. */
public class ELabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public ELabel() {
    }

    public ELabel(String text) {
        super(text);
    }

    public ELabel(Icon icon) {
        super(icon);
    }

    public ELabel(String text, char mnemonic) {
        super(text);
        setDisplayedMnemonic(mnemonic);
    }

    /** An icon label placed on panel with the bounds x, y, w, h. */
    public ELabel(Icon icon, Container panel, int x, int y, int w, int h) {
        super(icon);
        EBeanUtilities.added(this, panel, x, y, w, h);
    }

    public ELabel(String text, Container panel, int x, int y, int w, int h) {
        super(text);
        EBeanUtilities.added(this, panel, x, y, w, h);
    }

    /** Places a label on panel with the bounds x, y, w, h; returns it. */
    public static ELabel add(Container panel, ELabel label, int x, int y, int w, int h) {
        EBeanUtilities.added(label, panel, x, y, w, h);
        return label;
    }

    /** Places the label on panel at x, y with its preferred size; returns it. */
    public ELabel added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, 0);
        return this;
    }

    public ELabel added(Container panel, int x, int y, int width) {
        EBeanUtilities.place(panel, this, x, y, width);
        return this;
    }
}
