/*
 * Renders each entry of a paint-chooser list either as centred text, for String values, or as a
 * swatch filled with a paint taken by row index from the owning picker. The mode chosen at
 * construction picks the primary or secondary paint list. getListCellRendererComponent records the
 * state for a row and paint then draws it, saving and restoring the graphics colour and paint.
 */
package app.filter.ui;

import emo.dialog.texture.CellPasteTask;
import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

class PaintCellRenderer extends ELabel implements ListCellRenderer {
    private EBorder border;
    private Paint paint;
    /**
     * Mode 0 reads owner.primaryPaints; any other value reads owner.secondaryPaints.
     */
    private int mode;
    private Color color;
    /**
     * -1 marks the text position as not yet computed.
     */
    private float textX = -1.0F;
    private float textY = -1.0F;
    final PaintPicker owner;

    public PaintCellRenderer(PaintPicker owner, int paton) {
        super();
        this.owner = owner;
        this.mode = paton;
        setOpaque(false);
    }

    /**
     * Non-String values are not drawn themselves; the row index selects the paint, so the owner's
     * lists must line up with the list rows.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setEnabled(list.isEnabled());

        if (value instanceof String) {
            this.paint = null;
            setText((String) value);
        } else {
            setText("");
            if (mode == 0) {
                this.paint = (Paint) owner.primaryPaints.get(index);
            } else {
                this.paint = (Paint) owner.secondaryPaints.get(index);
            }
        }

        if (isSelected) {
            this.color = list.getSelectionBackground();
        } else {
            this.color = list.getBackground();
        }

        setBackground(color);

        // Only a focused and selected row gets the selection border; other rows share one lazily
        // created border.
        if (cellHasFocus && isSelected) {
            setBorder(EBorder.SELECT_BORDER);
        } else {
            if (this.border == null)
                this.border = new EBorder(252);
            setBorder(this.border);
        }
        return this;
    }

    @Override
    public void paint(Graphics g1) {
        super.paint(g1);
        Graphics2D g = (Graphics2D) g1;
        Color save = g.getColor();
        g.setColor(getBackground());
        // The fill leaves a one-pixel edge for the border.
        g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);

        if (this.paint != null) {
            Paint savePaint = g.getPaint();
            // A CellPasteTask paint is given the swatch rectangle before painting so it fills the
            // same area.
            if (paint instanceof CellPasteTask) {
                ((CellPasteTask) paint).setPaintBounds(new Rectangle(10, 2, getWidth() - 20, getHeight() - 4));
            }

            // The swatch sits 10 pixels in from each side and 2 from top and bottom, outlined in
            // the foreground colour.
            g.setPaint(paint);
            g.fillRect(10, 2, getWidth() - 20, getHeight() - 4);
            g.setColor(getForeground());
            g.drawRect(10, 2, getWidth() - 20, getHeight() - 4);
            g.setPaint(savePaint);

            // A disabled swatch is overlaid with the disabled text colour at alpha 150 so the
            // paint shows through faintly.
            if (!isEnabled()) {
                Color temp = UIConstants.DISABLED_TEXT_COLOR;
                g.setColor(new Color(temp.getRed(), temp.getGreen(), temp.getBlue(), 150));
                g.fillRect(10, 2, getWidth() - 20, getHeight() - 4);
            }
        } else {
            // The position is computed on the first text paint and reused afterwards for every
            // later text and size.
            if (textX == -1.0F && textY == -1.0F) {
                FontMetrics fm = getFontMetrics(getFont());
                // Integer division centres the text: width 101 with text width 40 gives x 30; the
                // baseline sits 2 pixels above the bottom.
                textX = (getWidth() - fm.stringWidth(getText())) / 2;
                textY = getHeight() - 2;
            }

            g.setFont(getFont());

            if (isEnabled()) {
                g.setColor(getForeground());
            } else {
                g.setColor(UIConstants.DISABLED_TEXT_COLOR);
            }
            g.drawString(getText(), textX, textY);
        }
        g.setColor(save);
    }
}
