package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel border of list cells. The type's bits say which sides are drawn (1 top, 2 left,
 * 4 bottom, 8 right); a type without those bits only keeps the one-pixel inset.
 * {@link #SELECT_BORDER} frames a selected cell on all sides.
 */
public class EBorder extends AbstractBorder {
    private static final long serialVersionUID = 1L;

    public static final EBorder SELECT_BORDER = new EBorder(15);

    private final int type;

    public EBorder(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        g.setColor(this == SELECT_BORDER ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        if ((type & 1) != 0) {
            g.drawLine(x, y, x + w - 1, y);
        }
        if ((type & 2) != 0) {
            g.drawLine(x, y, x, y + h - 1);
        }
        if ((type & 4) != 0) {
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        }
        if ((type & 8) != 0) {
            g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(1, 1, 1, 1);
        return insets;
    }
}
