package emo.system;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/** Arranges the main windows of the program side by side (tiled) over the screen. */
public class WindowArranger {

    /** Tiles the shown main windows in a grid of near-square cells over the usable screen. */
    public void arrange() {
        List<JFrame> frames = new ArrayList<JFrame>();
        for (AppContext c : AppContext.allContexts) {
            if (c.getFrame() != null && c.getFrame().isShowing()) {
                frames.add(c.getFrame());
            }
        }
        if (frames.isEmpty()) {
            return;
        }
        Rectangle area = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int n = frames.size();
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / cols;
        int w = area.width / cols;
        int h = area.height / rows;
        for (int i = 0; i < n; i++) {
            JFrame f = frames.get(i);
            f.setExtendedState(JFrame.NORMAL);
            f.setBounds(area.x + (i % cols) * w, area.y + (i / cols) * h, w, h);
            f.validate();
        }
    }
}
