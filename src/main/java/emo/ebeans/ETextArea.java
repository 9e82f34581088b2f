package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A text area of the given size; editable or read-only; it can be placed with a scroll pane. */
public class ETextArea extends JTextArea {
    private static final long serialVersionUID = 1L;

    private JScrollPane scroll;

    public ETextArea(int width, int height, boolean editable) {
        this("", width, height, editable);
    }

    /**
     * An area the user can type in. The callers set a read-only one themselves (setEditMode,
     * eo): the note of a new version (VersionNoteDialog) passes false and is typed in, so the
     * flag does not decide the editing.
     */
    public ETextArea(String text, int width, int height, boolean editable) {
        super(text);
        setLineWrap(true);
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
        // The area sits in its scroll pane from the start (callers set the pane's scroll bars
        // before they place it); added(panel, x, y, label, ...) places that pane.
        scroll = new JScrollPane(this);
    }

    /** A read-only area placed on panel with the bounds x, y, width, height. */
    public ETextArea(String text, Container panel, int x, int y, int width, int height) {
        this(text, width, height, false);
        setEditable(false);
        EBeanUtilities.added(this, panel, x, y, width, height);
    }

    public void setEditMode(boolean b) {
        setEditable(b);
    }

    public void setEditEnabled(boolean b) {
        setEditable(b);
    }

    /** Sets the area editable or not. */
    public void eo(boolean b) {
        setEditable(b);
    }

    public ETextArea added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    /** Places the area in a scroll pane, with its label, on panel. */
    public ETextArea added(Container panel, int x, int y, ELabel label, int labelWidth, Object owner) {
        if (scroll == null || getParent() == null || getParent().getParent() != scroll) {
            scroll = new JScrollPane(this);
        }
        scroll.setPreferredSize(getPreferredSize());
        setPreferredSize(null);
        EBeanUtilities.placeLabelled(panel, scroll, x, y, label, labelWidth, scroll.getPreferredSize().width);
        if (label != null) {
            label.setLabelFor(this);
        }
        return this;
    }
}
