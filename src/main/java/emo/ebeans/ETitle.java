/*
 * Label that draws a grey rule after its text across the rest of its width, as a group heading
 * four pixels shorter than a standard line.
 */
package emo.ebeans;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

/** A group title: the text followed by a line to the given width. */
public class ETitle extends JLabel {
    private static final long serialVersionUID = 1L;

    public ETitle(String text, int width) {
        super(text);
        setPreferredSize(new Dimension(width, EBeanUtilities.LINE_HEIGHT - 4));
        setSize(width, EBeanUtilities.LINE_HEIGHT - 4);
    }

    public ETitle(String text, int width, Container panel, int x, int y) {
        this(text, width);
        added(panel, x, y);
    }

    public ETitle added(Container panel, int x, int y) {
        EBeanUtilities.place(panel, this, x, y, getPreferredSize().width);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int tw = EBeanUtilities.stringWidth(this, getFont(), getText());
        int y = getHeight() / 2;
        g.setColor(Color.GRAY);
        // The rule starts four pixels past the text, e.g. text 50 wide gives x 54 to width-1; with
        // no text width it starts at 0 with no gap.
        g.drawLine(tw + (tw > 0 ? 4 : 0), y, getWidth() - 1, y);
    }
}
