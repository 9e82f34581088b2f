package app.datasource;

import emo.ebeans.EPanel;

import javax.swing.JTextArea;

/**
 * A read-only text that wraps over several lines, placed in a panel at the given bounds.
 */
public class MultiLineLabel extends JTextArea {

    private static final long serialVersionUID = 1L;

    public MultiLineLabel(String text, EPanel panel, int x, int y, int width, int height) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBounds(x, y, width, height);
        if (panel != null) {
            panel.add(this);
        }
    }
}
