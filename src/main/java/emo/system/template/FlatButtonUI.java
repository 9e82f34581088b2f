package emo.system.template;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/** The look of the start page's buttons: flat, with a frame only while the mouse is over it. */
public class FlatButtonUI extends BasicButtonUI {

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        AbstractButton b = (AbstractButton) c;
        b.setRolloverEnabled(true);
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        if (b.getModel().isRollover()) {
            g.setColor(TemplateCell.textColor);
            g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
        }
        super.paint(g, c);
    }
}
