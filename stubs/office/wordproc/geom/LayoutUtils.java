package office.wordproc.geom;

import app.api.element.container.ContainerElement;
import app.core.sheet.Sheet;
import app.render.style.ObjectInfo;

import java.awt.Rectangle;

import office.doc.model.shape.RectBox;

/**
 * Stand-in for the word processor's page layout: this program lays out no text pages, so the
 * paragraph at any position spans the visible area of the view and no objects sit in the text.
 */
public class LayoutUtils {

    private LayoutUtils() {
    }

    /** Bounds of the paragraph holding the character at position. */
    public static ElementBounds getParagraph(app.text.view.DocumentView sheet, long position) {
        Rectangle visible = sheet == null ? null : sheet.getVisibleRect();
        if (visible == null) {
            return new ElementBounds(0, 0, 0, 0);
        }
        return new ElementBounds(visible.x, visible.y, visible.width, visible.height);
    }

    /** The object at (x, y) near position; none in this layout. */
    public static ObjectInfo getObjectAt(app.text.view.DocumentView sheet, long position, int x, int y, boolean inLine,
            float scale) {
        return null;
    }

    /** The object on the line of position; none in this layout. */
    public static ObjectInfo getLineObject(app.text.view.DocumentView sheet, long position, boolean before) {
        return null;
    }

    /** Copies the element's bounds into box and returns box. */
    public static RectBox getBounds(ElementBounds element, RectBox box) {
        if (element != null) {
            box.setBounds(element.getX(), element.getY(), element.getWidth(), element.getHeight());
        }
        return box;
    }

    /** Bounds of a container; containers have no laid-out frame here, so box becomes empty. */
    public static RectBox getBounds(ContainerElement container, RectBox box) {
        box.setBounds(0, 0, 0, 0);
        return box;
    }
}
