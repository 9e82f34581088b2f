package app.sheetdraw;

import app.cell.ChartValue;
import app.doc.text.box.TextBoxData;
import app.ss.util.barcode.ObjectData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Stand-in for the renderer of a sheet's drawing layer (autoshapes, rich text, pictures, barcode
 * symbols, organization charts), which this project does not hold. It paints each object of the
 * layer plainly: its bounds as an outline (an ellipse for shape type 3, a rounded rectangle for 2,
 * else a rectangle), a picture's image scaled into the bounds when its file is held, a text box's
 * or barcode's text inside the bounds, and the eight selection handles of the selected objects.
 * <p>
 * Object bounds are in sheet units from the sheet's top-left corner (as the program's code
 * places them); the caller gives the view position of that corner and the zoom.
 */
public final class DrawingLayerPainter {
    /** The side of a selection handle, in pixels. */
    static final int HANDLE = 6;
    static final Color LINE = new Color(0x44, 0x72, 0xC4);
    static final Color HANDLE_LINE = new Color(0x40, 0x40, 0x40);

    private DrawingLayerPainter() {
    }

    /**
     * Paints the objects of the mediator, back to front, with the sheet's origin at (originX,
     * originY) of the view and the view's zoom.
     */
    public static void paint(Graphics2D g0, IShapeMediator mediator, int originX, int originY, float zoom) {
        if (mediator == null) {
            return;
        }
        ISolidObject[] objects = mediator.getObjects();
        if (objects == null || objects.length == 0) {
            return;
        }
        ISolidObject[] selected = mediator.getSelectedObjects();
        List<ISolidObject> selection = selected == null ? List.of() : Arrays.asList(selected);
        Graphics2D g = (Graphics2D) g0.create();
        try {
            for (ISolidObject object : objects) {
                // the layer holds the cells' comments too: only a comment set to show is painted, or
                // all of them while View, Show Comments is on, or the one selected (edited)
                if (object == null || object.getHide() != 0 || object.getObjectType() == 10 && object.getCommentVisible() != 1
                        && !mediator.isCommentsShown() && !selection.contains(object)) {
                    continue;
                }
                Rectangle r = viewBounds(object, originX, originY, zoom);
                if (r.width <= 0 || r.height <= 0) {
                    continue;
                }
                paintObject(g, object, r);
                if (selection.contains(object)) {
                    paintHandles(g, r);
                }
            }
        } finally {
            g.dispose();
        }
    }

    /** The object's bounds in the view: its size, else its start and end points. */
    public static Rectangle viewBounds(ISolidObject object, int originX, int originY, float zoom) {
        int w = object.getWidth() > 0 ? object.getWidth() : object.getX2() - object.getX();
        int h = object.getHeight() > 0 ? object.getHeight() : object.getY2() - object.getY();
        return new Rectangle(originX + Math.round(object.getX() * zoom), originY + Math.round(object.getY() * zoom),
                Math.round(w * zoom), Math.round(h * zoom));
    }

    private static void paintObject(Graphics2D g, ISolidObject object, Rectangle r) {
        SolidContentInterface data = object.getDataByPointer();
        if (data instanceof app.layout.ChartHolder) {
            // a chart is painted by its renderer
            ((app.layout.ChartHolder) data).getChart().paintAt(g, r);
            return;
        }
        if (data instanceof ChartValue) {
            Image image = image((ChartValue) data);
            if (image != null) {
                g.drawImage(image, r.x, r.y, r.width, r.height, null);
                return;
            }
        }
        Shape outline = outline(object.getShapeType(), r);
        String text = null;
        if (data instanceof TextBoxData) {
            g.setColor(Color.WHITE);
            g.fill(outline);
            text = ((TextBoxData) data).getEditor().getDocument().getText();
        } else if (data instanceof ObjectData) {
            text = ((ObjectData) data).getText();
        } else if (data instanceof ChartValue) {
            text = ((ChartValue) data).getText();
        }
        g.setColor(LINE);
        g.setStroke(new BasicStroke(1f));
        g.draw(outline);
        if (text != null && !text.isEmpty()) {
            paintText(g, text, r, app.text.model.ScaleHelper.getScale(object));
        }
    }

    private static Shape outline(int shapeType, Rectangle r) {
        if (shapeType == 3) {
            return new java.awt.geom.Ellipse2D.Float(r.x, r.y, r.width - 1, r.height - 1);
        }
        if (shapeType == 2) {
            int arc = Math.min(r.width, r.height) / 3;
            return new java.awt.geom.RoundRectangle2D.Float(r.x, r.y, r.width - 1, r.height - 1, arc, arc);
        }
        return new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
    }

    /** The text, line by line from the top left, clipped to the bounds, its characters widened by scale. */
    private static void paintText(Graphics2D g, String text, Rectangle r, float scale) {
        Graphics2D t = (Graphics2D) g.create();
        try {
            t.clipRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            t.setColor(Color.BLACK);
            FontMetrics fm = t.getFontMetrics();
            int y = r.y + 3 + fm.getAscent();
            for (String line : text.split("\r\n|\r|\n")) {
                if (y - fm.getAscent() > r.y + r.height) {
                    break;
                }
                Graphics2D s = (Graphics2D) t.create();
                s.translate(r.x + 4, y);
                s.scale(scale, 1);
                s.drawString(line, 0, 0);
                s.dispose();
                y += fm.getHeight();
            }
        } finally {
            t.dispose();
        }
    }

    /** The eight handles: the corners and the middles of the edges. */
    private static void paintHandles(Graphics2D g, Rectangle r) {
        int[] xs = {r.x, r.x + r.width / 2, r.x + r.width - 1};
        int[] ys = {r.y, r.y + r.height / 2, r.y + r.height - 1};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (i == 1 && j == 1) {
                    continue;
                }
                int hx = xs[i] - HANDLE / 2;
                int hy = ys[j] - HANDLE / 2;
                g.setColor(Color.WHITE);
                g.fillRect(hx, hy, HANDLE, HANDLE);
                g.setColor(HANDLE_LINE);
                g.drawRect(hx, hy, HANDLE, HANDLE);
            }
        }
    }

    /** The picture's image from its file, or null when the file is not held. */
    public static Image image(ChartValue picture) {
        String source = picture.getSource();
        if (source == null) {
            return null;
        }
        Image image = new ImageIcon(Toolkit.getDefaultToolkit().getImage(source)).getImage();
        return image.getWidth(null) > 0 ? image : null;
    }
}
