package emo.ebeans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** Helpers of the ebeans widgets: placing a widget on a panel by position, text widths. */
public final class EBeanUtilities {

    /** The default height of a one-line widget. */
    public static final int LINE_HEIGHT = 22;

    private EBeanUtilities() {
    }

    /**
     * Adds c to parent at x, y with its preferred size, or width when width is positive. Returns c.
     */
    public static Component place(Container parent, Component c, int x, int y, int width) {
        Dimension d = c.getPreferredSize();
        int w = width > 0 ? width : Math.max(d.width, c.getWidth());
        int h = Math.max(d.height, c.getHeight());
        c.setBounds(x, y, w, h > 0 ? h : LINE_HEIGHT);
        if (parent != null) {
            parent.add(c);
        }
        return c;
    }

    /** Adds c to parent with the bounds x, y, w, h; returns c. */
    public static Component added(Component c, Container parent, int x, int y, int w, int h) {
        c.setBounds(x, y, w, h);
        if (parent != null) {
            parent.add(c);
        }
        return c;
    }

    /** Sets the bounds of c; the reference component is not used for the place. */
    public static void setBounds(Component c, Component ref, int x, int y, int w, int h) {
        c.setBounds(x, y, w, h);
    }

    /** True for the mouse event that opens a context menu (the right button). */
    public static boolean isPopupTrigger(java.awt.event.MouseEvent e) {
        return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);
    }

    /**
     * A scroll pane showing view. The style's bits: 1 vertical bar always shown (else as needed),
     * 2 horizontal bar never shown (else as needed), 4 no border.
     */
    public static javax.swing.JScrollPane getPane(Component view, int style) {
        javax.swing.JScrollPane sp = new javax.swing.JScrollPane(view,
                (style & 1) != 0 ? javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
                        : javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                (style & 2) != 0 ? javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                        : javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        if ((style & 4) != 0) {
            sp.setBorder(null);
        }
        return sp;
    }

    /** Removes every child of a container. */
    public static void clearComponent(Container c) {
        c.removeAll();
    }

    private static final java.util.Map<String, String> helpMessages = new java.util.HashMap<String, String>();

    /** Keeps the help message key of a help topic. */
    public static void setHelpMessage(String topic, String key) {
        helpMessages.put(topic, key);
    }

    public static String getHelpMessage(String topic) {
        return helpMessages.get(topic);
    }

    /**
     * Draws the arrow of an arrow button in the box x, y, w, h: direction 0 up, 1 down, 2 left,
     * 3 right; a pressed button is shifted by one pixel, a disabled one drawn grey.
     */
    public static void drawArrowButton(java.awt.Graphics2D g, int x, int y, int w, int h, int direction,
            boolean enabled, boolean pressed, boolean border) {
        if (border) {
            g.setColor(java.awt.Color.GRAY);
            g.drawRect(x, y, w - 1, h - 1);
        }
        int cx = x + w / 2 + (pressed ? 1 : 0);
        int cy = y + h / 2 + (pressed ? 1 : 0);
        int s = Math.max(2, Math.min(w, h) / 4);
        int[] xs;
        int[] ys;
        switch (direction) {
            case 0: xs = new int[] {cx - s, cx + s, cx}; ys = new int[] {cy + s / 2, cy + s / 2, cy - s / 2}; break;
            case 2: xs = new int[] {cx + s / 2, cx + s / 2, cx - s / 2}; ys = new int[] {cy - s, cy + s, cy}; break;
            case 3: xs = new int[] {cx - s / 2, cx - s / 2, cx + s / 2}; ys = new int[] {cy - s, cy + s, cy}; break;
            default: xs = new int[] {cx - s, cx + s, cx}; ys = new int[] {cy - s / 2, cy - s / 2, cy + s / 2}; break;
        }
        g.setColor(enabled ? java.awt.Color.BLACK : java.awt.Color.GRAY);
        g.fillPolygon(xs, ys, 3);
    }

    /**
     * Places a labelled field: the label at x, y and the field right of it at x + labelWidth, or
     * below the label when labelWidth is negative. The label's mnemonic focuses the field.
     */
    public static void placeLabelled(Container parent, javax.swing.JComponent field, int x, int y,
            javax.swing.JLabel label, int labelWidth, int fieldWidth) {
        int fx = x;
        int fy = y;
        if (label != null) {
            place(parent, label, x, y, labelWidth > 0 ? labelWidth : 0);
            label.setLabelFor(field);
            if (labelWidth >= 0) {
                fx = x + labelWidth;
            } else {
                fy = y + label.getHeight() + 2;
            }
        }
        place(parent, field, fx, fy, fieldWidth);
    }

    /** The width of text in font f; style and spacing 0 for plain text, spacing added per char. */
    public static int getTextWidth(String text, Font f, int style, int spacing) {
        if (text == null) {
            return 0;
        }
        String part = text;
        if (style != 0 && f != null) {
            f = f.deriveFont(style);
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = img.getGraphics();
        int w = g.getFontMetrics(f != null ? f : UIConstants.FONT).stringWidth(part);
        g.dispose();
        return w + spacing * part.length();
    }

    /**
     * Paints text with its top left at x, y in font f; align 0 left, 1 centre, 2 right of x.
     */
    public static void paintText(java.awt.Graphics g, String text, int x, int y, Font f, int align) {
        if (text == null) {
            return;
        }
        if (f != null) {
            g.setFont(f);
        }
        int w = g.getFontMetrics().stringWidth(text);
        g.drawString(text, align == 1 ? x - w / 2 : align == 2 ? x - w : x, y + g.getFontMetrics().getAscent());
    }

    /** The width of text in font f. */
    public static int stringWidth(Component c, Font f, String text) {
        if (text == null) {
            return 0;
        }
        FontMetrics fm = c.getFontMetrics(f != null ? f : c.getFont());
        return fm.stringWidth(text);
    }

    /** The window a component is in. */
    public static Window getWindow(Component c) {
        return SwingUtilities.getWindowAncestor(c);
    }

    /** The text without its mnemonic suffix "(X)". */
    public static String stripMnemonic(String text) {
        if (text == null) {
            return null;
        }
        int i = text.lastIndexOf('(');
        return i > 0 && text.endsWith(")") && text.length() - i == 3 ? text.substring(0, i) : text;
    }
}
