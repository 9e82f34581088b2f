package emo.system.template;

import java.awt.Graphics;
import java.awt.Image;

/** A panel of the start page that draws an image (a banner or a header) over its whole size. */
public class ImagePanel extends emo.ebeans.EPanel {
    private static final long serialVersionUID = 1L;

    private final TemplatePanel panel;
    private final Image image;

    public ImagePanel(TemplatePanel panel, Image image) {
        this.panel = panel;
        this.image = image;
    }

    public TemplatePanel getPanel() {
        return panel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
