package app.sheet.select;

import app.input.SheetView;
import app.doc.model.PaintOverlay;
import app.sheet.layout.CellUtil;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class CellDragController implements Disposable, PaintOverlay {
    private SelectionModel selectionModel;
    private boolean active;
    private static Cursor arrowCursor = CellUtil.defaultCursor;
    private static Cursor dragCursor;
    /**
     * 0 means no hit, 1 top, 2 right, 3 bottom, 4 left, 5 top-left corner and 6 bottom-right
     * corner, as set by the hit tests.
     */
    private byte dragEdge;
    private boolean disposed;
    private SheetView view;
    private CellRange[] doors;
    private CellRange activeTarget;
    // content bounds as left, top, right, bottom
    private int[] columnWidths;
    private Rectangle bounds2;
    private Rectangle[] grabRects;
    private Rectangle[] boundsRects;
    private Rectangle[] areaRects;
    private Point anchorPoint;
    private boolean dirty2;
    private boolean dirty3;
    private static Font font;
    private String label;
    private Rectangle bounds;

    public boolean hitTest(int n, int n2) {
        if (this.doors.length != 1) {
            this.dragEdge = 0;
            return false;
        }
        Point point = CellUtil.getHitPoint(this.view, n, n2);
        int n3 = point.x;
        int n4 = point.y;
        // Corner and middle handles are tested before the edge bands, so they win where they
        // overlap. dirty2 records whether one of them matched.
        this.dirty2 = this.hitTestInner(n3, n4);
        if (this.dirty2) {
            return true;
        }
        // A copy, so inflating it by 3 on each side leaves grabRects[0] unchanged.
        Rectangle rectangle = new Rectangle(this.grabRects[0]);
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        // The edges are tested in the order top, left, bottom, right, so where two bands overlap,
        // top beats right and left beats bottom.
        if (n3 >= rectangle.x - 2 && n3 <= rectangle.x + rectangle.width + 2 && n4 >= rectangle.y - 3 - 6 && n4 <= rectangle.y + 1 + 6) {
            this.dragEdge = 1;
            return true;
        }
        if (n3 >= rectangle.x - 2 - 6 && n3 <= rectangle.x + 1 + 6 && n4 >= rectangle.y - 1 && n4 <= rectangle.y + rectangle.height + 2) {
            this.dragEdge = 4;
            return true;
        }
        if (n3 >= rectangle.x - 1 && n3 <= rectangle.x + rectangle.width + 2 && n4 >= rectangle.y + rectangle.height - 2 - 6 && n4 <= rectangle.y + rectangle.height + 1 + 6) {
            this.dragEdge = 3;
            return true;
        }
        if (n3 >= rectangle.x + rectangle.width - 2 - 6 && n3 <= rectangle.x + rectangle.width + 1 + 6 && n4 >= rectangle.y - 1 && n4 <= rectangle.y + rectangle.height + 2) {
            this.dragEdge = 2;
            return true;
        }
        this.dragEdge = 0;
        return false;
    }

    // Tests the corner handles and the middle handles of whole-column or whole-row selections.
    private boolean hitTestInner(int n, int n2) {
        Rectangle rectangle = this.grabRects[0];
        int n3 = n - rectangle.x;
        int n4 = n2 - rectangle.y;
        // The box runs from 27 before to 15 after the top-left corner of the uninflated grab
        // rectangle.
        if (n3 >= -27 && n3 <= 15 && n4 >= -27 && n4 <= 15) {
            this.dragEdge = 5;
            return true;
        }
        // The offsets are now measured from the bottom-right corner.
        n3 -= rectangle.width;
        n4 -= rectangle.height;
        if (n3 >= -18 && n3 <= 27 && n4 >= -18 && n4 <= 27) {
            this.dragEdge = 6;
            return true;
        }
        CellRange cellRange = this.doors[0];
        if (cellRange.getStartRow() == 0 && cellRange.getEndRow() == 1048575) {
            // whole columns selected
            n3 = rectangle.x;
            // The middle handle sits on the selection's left or right edge, at the vertical
            // midpoint of the content bounds. It is only hit while that edge lies inside the
            // content bounds.
            n4 = this.columnWidths[1] + (this.columnWidths[3] - this.columnWidths[1]) / 2;
            if (rectangle.x >= this.columnWidths[0] && rectangle.x <= this.columnWidths[2]
                    && n >= n3 - 18 && n <= n3 + 15 && n2 >= n4 - 18 && n2 <= n4 + 15) {
                this.dragEdge = 4;
                return true;
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[0] && rectangle.x + rectangle.width <= this.columnWidths[2]) {
                n3 += rectangle.width;
                if (n >= n3 - 18 && n <= n3 + 15 && n2 >= n4 - 18 && n2 <= n4 + 15) {
                    this.dragEdge = 2;
                    return true;
                }
            }
        } else if (cellRange.getStartColumn() == 0 && cellRange.getEndColumn() == 16383) {
            // whole rows selected
            n3 = this.columnWidths[0] + (this.columnWidths[2] - this.columnWidths[0]) / 2;
            n4 = rectangle.y;
            if (rectangle.y >= this.columnWidths[1] && rectangle.y <= this.columnWidths[3]
                    && n >= n3 - 18 && n <= n3 + 15 && n2 >= n4 - 18 && n2 <= n4 + 15) {
                this.dragEdge = 1;
                return true;
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[1] && rectangle.y + rectangle.height <= this.columnWidths[3]) {
                n4 += rectangle.height;
                if (n >= n3 - 18 && n <= n3 + 15 && n2 >= n4 - 18 && n2 <= n4 + 15) {
                    this.dragEdge = 3;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the bounds as left, top, right and bottom. For example, (10, 20, 300, 400) gives [10,
     * 20, 310, 420]. The array is made once and then reused.
     */
    public void setContentBounds(int n, int n2, int n3, int n4) {
        if (this.columnWidths == null) {
            this.columnWidths = new int[4];
        }
        this.columnWidths[0] = n;
        this.columnWidths[1] = n2;
        this.columnWidths[2] = n + n3;
        this.columnWidths[3] = n2 + n4;
    }

    public void updateDirtyRegion() {
        if (this.view.getDocument().getOptions().isSet(755)) {
            this.view.repaint();
            return;
        }
        Rectangle[] rectangleArray = this.selectionModel.getRectangles();
        int[] nArray = new int[4];
        for (Rectangle rectangle : rectangleArray) {
            nArray = ValueUtil.union(rectangle.x, rectangle.y, rectangle.width, rectangle.height, nArray[0], nArray[1], nArray[2], nArray[3]);
        }
        // Adds 5 to the width and height so the repainted area reaches past the right and bottom
        // edges of the union.
        this.view.repaintRegion(nArray[0], nArray[1], nArray[2] + 5, nArray[3] + 5);
    }

    public void paintHandles(Graphics graphics, int n, boolean bl) {
        if ((this.getFlags() & 4) != 0 || (this.getFlags() & 3) == 0) {
            return;
        }
        this.active = this.view.getDocument().getViewState().isActive();
        // active is updated before this check, even when there is nothing to paint.
        if (this.doors.length == 0) {
            return;
        }
        if ((this.getFlags() & 1) != 0) {
            if (this.doors.length > 1) {
                this.paintMultiSelection(graphics, n, bl);
            } else if (!this.active) {
                // The rectangle is copied because paintSingleHandles inflates the one it is given.
                this.paintSingleHandles(graphics, this.activeTarget, new Rectangle(this.bounds2), n, bl);
            } else {
                this.paintSingleHandles(graphics, this.doors[0], new Rectangle(this.grabRects[0]), n, bl);
            }
        }
        if ((this.getFlags() & 8) == 0) {
            this.paintHandle(graphics, this.bounds2, n, bl);
        }
        if (this.label != null) {
            this.paintTip(graphics, n, bl);
        }
        graphics.setPaintMode();
    }

    public void refreshBounds() {
        if (this.boundsRects == null || this.boundsRects.length == 0) {
            return;
        }
        if (this.view.getDocument().getOptions().isSet(755)) {
            this.view.repaint();
            return;
        }
        int n = this.boundsRects.length;
        int n2 = Integer.MAX_VALUE;
        int n3 = Integer.MAX_VALUE;
        int n4 = -1;
        int n5 = -1;
        // the last pass (index -1) takes bounds2 into the union
        while (n-- >= 0) {
            int n6;
            Rectangle rectangle = n >= 0 ? this.boundsRects[n] : this.bounds2;
            if (rectangle == null) continue;
            if (n2 > rectangle.x) {
                n2 = rectangle.x;
            }
            if (n3 > rectangle.y) {
                n3 = rectangle.y;
            }
            if (n4 < (n6 = rectangle.x + rectangle.width)) {
                n4 = n6;
            }
            if (n5 < (n6 = rectangle.y + rectangle.height)) {
                n5 = n6;
            }
        }
        // If every rectangle was null, n2 is still MAX_VALUE and nothing is repainted.
        if (n2 != Integer.MAX_VALUE) {
            // Grows the union by 9 on the top and left and 7 on the right and bottom. For example,
            // x 100..200 repaints from 91 with width 116.
            this.view.repaintPaneRegion(this.view.getActivePane(), n2 - 9, n3 - 9, n4 - n2 + 16, n5 - n3 + 16, (byte)3);
        }
    }

    private void paintMultiSelection(Graphics graphics, int n, boolean bl) {
        this.fillOutline(graphics, n, bl);
        // Unlike the single-selection path, this also fills index 0.
        for (int i = this.grabRects.length - 1; i >= 0; --i) {
            if (this.grabRects[i] == null) continue;
            this.fillCellHighlight(this.grabRects[i], graphics, n, bl);
        }
    }

    private void paintSingleHandles(Graphics graphics, CellRange cellRange, Rectangle rectangle, int n, boolean bl) {
        // A pending paste whose copy source is on another sheet cancels the copy and paints
        // nothing.
        if (this.view.getPasteState().isPending() && this.view.getCopySource() != null
                && this.view.getSheet().getSheetId() != this.view.getCopySource().getSheetId()) {
            this.view.cancelCopy();
            return;
        }
        // This inflates the caller's rectangle in place by 3 on each side.
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        if (!this.dirty3) {
            // The loop stops before index 0, because the first grab rectangle is drawn as the
            // frame below. In orange mode the highlights are skipped.
            for (int i = this.grabRects.length - 1; i > 0; --i) {
                if (this.grabRects[i] == null) continue;
                this.fillCellHighlight(this.grabRects[i], graphics, n, bl);
            }
            graphics.setColor(Color.black);
        } else {
            graphics.setColor(Color.orange);
        }
        int n2 = 0;
        int n3 = 0;
        if (cellRange.getStartRow() == 0 && cellRange.getEndRow() == 1048575) {
            n3 = rectangle.x;
            n2 = this.columnWidths[1] + (this.columnWidths[3] - this.columnWidths[1]) / 2;
            // A vertical bar at each visible edge, split by a 10-pixel oval at the vertical
            // midpoint. The edge must fall within the content bounds, widened by 5 on the left and
            // 8 on the right.
            if (rectangle.x >= this.columnWidths[0] - 5 && rectangle.x <= this.columnWidths[2] + 8 && !bl) {
                graphics.fillRect(rectangle.x - 2, this.columnWidths[1] - 1, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4 + 1);
                graphics.fillOval(n3 - 6, n2 - 5, 10, 10);
                graphics.fillRect(rectangle.x - 2, n2 + 5, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4);
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[0] - 5 && rectangle.x + rectangle.width <= this.columnWidths[2] + 8) {
                n3 += rectangle.width;
                if (!bl) {
                    graphics.fillRect(rectangle.x + rectangle.width - 2, this.columnWidths[1] - 1, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4 + 1);
                    graphics.fillOval(n3 - 6, n2 - 5, 10, 10);
                    graphics.fillRect(rectangle.x + rectangle.width - 2, n2 + 5, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4);
                }
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[3] + 8 && !bl) {
                graphics.fillRect(rectangle.x + 1, rectangle.y + rectangle.height - 2, rectangle.width - 3, 3);
            }
        } else if (cellRange.getStartColumn() == 0 && cellRange.getEndColumn() == 16383) {
            // Here n2 is the x midpoint and n3 the y coordinate, the reverse of the column case.
            n2 = this.columnWidths[0] + (this.columnWidths[2] - this.columnWidths[0]) / 2;
            n3 = rectangle.y;
            if (rectangle.y >= this.columnWidths[1] - 5 && rectangle.y <= this.columnWidths[3] + 8 && !bl) {
                graphics.fillRect(this.columnWidths[0], rectangle.y - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 6 + 1, 3);
                graphics.fillOval(n2 - 6, n3 - 6, 10, 10);
                graphics.fillRect(n2 + 4, rectangle.y - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 4, 3);
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[2] + 8 && !bl) {
                graphics.fillRect(rectangle.x + rectangle.width - 2, rectangle.y + 1, 3, rectangle.height - 3);
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[1] - 5 && rectangle.y + rectangle.height <= this.columnWidths[3] + 8) {
                n3 += rectangle.height;
                if (!bl) {
                    graphics.fillRect(this.columnWidths[0], rectangle.y + rectangle.height - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 6 + 1, 3);
                    graphics.fillOval(n2 - 6, n3 - 6, 10, 10);
                    graphics.fillRect(n2 + 4, rectangle.y + rectangle.height - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 4, 3);
                }
            }
        } else {
            int n4 = rectangle.x;
            int n5 = rectangle.y;
            int n6 = this.columnWidths[0] - 5;
            int n7 = this.columnWidths[1] - 5;
            int n8 = n4 + rectangle.width;
            int n9 = n5 + rectangle.height;
            int n10 = this.columnWidths[2] + 8;
            int n11 = this.columnWidths[3] + 8;
            // Clamps the frame to the content bounds, widened by 5 on the top and left and 8 on
            // the bottom and right. Lines for off-screen cells then stay short. For example, with
            // left 0 and x -100, n4 becomes -5.
            if (n4 < n6) {
                n4 = n6;
            }
            if (n5 < n7) {
                n5 = n7;
            }
            if (n8 > n10) {
                n8 = n10;
            }
            if (n9 > n11) {
                n9 = n11;
            }
            int n12 = n8 - n4;
            int n13 = n9 - n5;
            // Each edge line is drawn only while that edge lies inside the content bounds. When bl
            // is set, none of them are drawn.
            if (rectangle.y >= this.columnWidths[1] && rectangle.y <= this.columnWidths[3] && !bl) {
                graphics.fillRect(n4 + 4, rectangle.y - 2, n12 - 3, 3);
            }
            if (rectangle.x >= this.columnWidths[0] && rectangle.x <= this.columnWidths[2] && !bl) {
                graphics.fillRect(rectangle.x - 2, n5 + 4, 3, n13 - 6);
            }
            n8 = rectangle.x + rectangle.width;
            n9 = rectangle.y + rectangle.height;
            if (n8 >= this.columnWidths[0] && n8 <= this.columnWidths[2] && !bl) {
                graphics.fillRect(n8 - 2, n5 + 1, 3, n13 - 6);
            }
            if (n9 >= this.columnWidths[1] && n9 <= this.columnWidths[3] && !bl) {
                graphics.fillRect(n4 - 2, n9 - 2, n12 - 3, 3);
            }
            // The top-left oval is always drawn, even when bl is set. Its y is clamped but its x
            // is not.
            graphics.fillOval(rectangle.x - 6, n5 - 6, 10, 10);
            if (!bl) {
                // n8 and n9 were reset above, so this oval uses the unclamped bottom-right corner.
                graphics.fillOval(n8 - 6, n9 - 6, 10, 10);
            }
        }
        graphics.setPaintMode();
    }
}
