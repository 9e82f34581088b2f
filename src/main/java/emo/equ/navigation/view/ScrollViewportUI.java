package emo.equ.navigation.view;

import javax.swing.plaf.basic.BasicViewportUI;

/**
 * The UI of a scroll pane's viewport in the navigation panes: the basic viewport look, with the
 * viewport painted over its whole area in its own background (no stray trails while scrolling).
 */
public class ScrollViewportUI extends BasicViewportUI {

    @Override
    public void update(java.awt.Graphics g, javax.swing.JComponent c) {
        g.setColor(c.getBackground());
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        paint(g, c);
    }
}
