package emo.ebeans;

import javax.swing.JScrollBar;

/** The record scroll bar of the form dialog: a scroll bar of the given orientation. */
public class AutoFormScrollBar extends JScrollBar {
    private static final long serialVersionUID = 1L;

    public AutoFormScrollBar(int orientation) {
        super(orientation);
    }
}
