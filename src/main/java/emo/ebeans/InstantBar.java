package emo.ebeans;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The small tool bar shown next to the selection (the "instant" bar): a row of buttons whose
 * commands the view gives it.
 */
public class InstantBar extends JPanel {
    private static final long serialVersionUID = 1L;

    private final int kind;

    public InstantBar(int kind) {
        super(new FlowLayout(FlowLayout.LEFT, 1, 1));
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public EButton addButton(String text, java.awt.event.ActionListener listener) {
        EButton b = new EButton(text);
        b.addActionListener(listener);
        add(b);
        return b;
    }
}
