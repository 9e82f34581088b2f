/*
 * Paints a white callout box with a pointer arrow, outlined in green, over an optional background
 * image from a BackgroundProvider. The owner sets the arrow tip and the edge it sits on through
 * setArrow. paintComponent then rebuilds the outline from the current size and those values on
 * each repaint. releaseResources drops the menu item and margin references.
 */
package app.input;

import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.GeneralPath;

public class CalloutPanel extends EPanel {
    EMenuItem menuItem;
    Insets margins;
    int arrowX;
    int arrowY;
    int arrowPlacement;
    BackgroundProvider imageProvider;
    final CalloutPopup owner;

    /**
     * The preferred size is fixed at w by h. The 10-pixel top and bottom margins match the bands
     * that paintComponent leaves free for the arrow above and below the box.
     */
    public CalloutPanel(CalloutPopup owner, BackgroundProvider parent, int w, int h) {
        super();
        this.owner = owner;
        this.setFocusable(false);
        this.setPreferredSize(new Dimension(w, h));
        this.imageProvider = parent;
        this.margins = this.getInsets();
        this.margins.right = 4;
        this.margins.top = 10;
        this.margins.left = 4;
        this.margins.bottom = 10;
    }

    /**
     * value must hold at least three entries: tip x, tip y and placement. A shorter array throws
     * ArrayIndexOutOfBoundsException. Nothing is repainted here, so the change appears on the next
     * paint.
     */
    public void setArrow(int[] value) {
        this.arrowX = value[0];
        this.arrowY = value[1];
        this.arrowPlacement = value[2];
    }

    @Override
    public Cursor getCursor() {
        return new Cursor(Cursor.HAND_CURSOR);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        int w = this.getWidth();
        int h = this.getHeight();
        if (this.imageProvider != null && this.imageProvider.getBackgroundImage() != null) {
            g2.drawImage(this.imageProvider.getBackgroundImage(), 0, 0, this);
        }
        // The box spans x 2..w-2 and y 10..h-10, with an 18-pixel arrow base centred on arrowX.
        // With w=100, h=60, arrowX=30, arrowY=0 and placement 0, the path runs from (2,10) to
        // (21,10), up to the tip (30,1), down to (39,10), then to (98,10), (98,50) and (2,50), and
        // closes back to (2,10).
        GeneralPath shape = new GeneralPath();
        // placement 0 puts the arrow on the top edge, otherwise on the bottom edge
        if (this.arrowPlacement == 0) {
            shape.moveTo(2.0F, 10.0F);
            shape.lineTo((float)(this.arrowX - 9), 10.0F);
            shape.lineTo((float)this.arrowX, (float)(this.arrowY + 1));
            shape.lineTo((float)(this.arrowX + 9), 10.0F);
            shape.lineTo((float)(w - 2), 10.0F);
            shape.lineTo((float)(w - 2), (float)(h - 10));
            shape.lineTo(2.0F, (float)(h - 10));
        } else {
            shape.moveTo(2.0F, 10.0F);
            shape.lineTo((float)(w - 2), 10.0F);
            shape.lineTo((float)(w - 2), (float)(h - 10));
            shape.lineTo((float)(this.arrowX + 9), (float)(h - 10));
            shape.lineTo((float)this.arrowX, (float)(this.arrowY - 1));
            shape.lineTo((float)(this.arrowX - 9), (float)(h - 10));
            shape.lineTo(2.0F, (float)(h - 10));
        }
        shape.closePath();
        // The fill comes before the stroke so the green outline stays on top, and the white body
        // covers the background image wherever the shape lies.
        g2.setColor(Color.white);
        g2.fill(shape);
        BasicStroke stroke = new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2.setStroke(stroke);
        g2.setColor(new Color(33, 115, 70));
        g2.draw(shape);
    }

    protected void releaseResources() {
        this.menuItem = null;
        this.margins = null;
    }
}
