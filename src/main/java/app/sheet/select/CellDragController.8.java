package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.input.SheetView;
import app.sheet.data.series.RangeFiller;
import app.autofill.AutoFillTool;
import app.clip.paste.CellDrag;
import app.clip.paste.CellDragHelper;
import app.clip.paste.CellPaste;
import app.clip.paste.CellPasteHelper;
import app.clip.paste.DropHandler;
import app.clip.paste.PasteHandler;
import app.clip.paste.PasteHelper2;
import app.sheet.layout.CellUtil;
import app.sheet.ui.mark.Marquee;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.system.ContextMenu;
import emo.system.MessageBox;
import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Drives dragging of a cell selection: doors[0] is the source range, activeTarget is the range
 * being dragged to, bounds2 is the outline and bounds3 the size tip. The drop fields (anchorCol2,
 * baseCol, deltaCol and their row twins) are static, so applyFillOperation and checkDropTarget
 * read whatever the last drag left, whichever instance set it.
 */
public class CellDragController implements Disposable, PaintOverlay {
    private boolean dirty3 = false;
    private CellRange anchorRange;
    private SheetView view;
    private int anchorX;
    private int anchorY;
    private byte dragEdge;
    private int dragRow;
    private int dragCol;
    private CellRange[] doors;
    private CellRange activeTarget;
    private boolean disposed;
    private boolean inDrag;
    private int flags;
    private Rectangle bounds2;
    private int dragArea;
    private static BasicStroke thinStroke = new BasicStroke(1.0f);
    private Rectangle changedBounds;
    private static int anchorCol2;
    private static int anchorRow2;
    private static int lastDragKind;
    private static int lastDragMode;
    private static int baseCol;
    private static int baseRow;
    private static int deltaCol;
    private static int deltaRow;
    private Rectangle[] grabRects;
    private boolean compact;
    private boolean cutMode;
    private static Cursor controlDragCursor;
    private static Cursor insertCursor;
    private static Cursor dragCursor;
    private String label;
    private Rectangle bounds3 = new Rectangle(0, 0, 0, 16);
    private static Font font;

    /**
     * Bit 64 selects cut mode (insert or delete cells) and bit 128 selects compact mode (copy
     * fill). The status bar is written only when a bit in 5120 is set; otherwise just the cursor
     * changes.
     */
    private void updateCursorAndStatus(int modifiers) {
        String status = null;
        int dragMask = modifiers & 5120;
        this.cutMode = (modifiers & 64) != 0;
        this.compact = (modifiers & 128) != 0;
        boolean z = false;
        // inDrag counts only while a 5120 bit is held, so a drag without those bits gets the idle
        // cursor and status choice.
        if (dragMask != 0) {
            z = this.inDrag;
        }
        if (z) {
            this.view.setCursor(dragCursor);
            if (this.cutMode | this.compact) {
                status = "拖动单元格，松开鼠标弹出粘贴选项";
            } else if (this.disposed) {
                status = "拖动单元格，松开鼠标弹出粘贴选项";
            } else {
                status = "向外拖动单元格，松开鼠标弹出填充选项；向内拖动则清除数据";
            }
        } else if (this.cutMode) {
            this.view.setCursor(insertCursor);
            status = "向外拖动选定区域插入单元格；向内拖动选定区域删除单元格";
        } else if (this.compact) {
            this.view.setCursor(controlDragCursor);
            status = "向外拖动选定区域可以复制单元格方式填充；向内拖动则进行清除";
        } else {
            this.view.setCursor(dragCursor);
            if (this.disposed) {
                status = "向内拖动选定区域可以清除单元格";
            } else {
                status = "向外拖动选定区域可以填充序列；向内拖动则进行清除";
            }
        }
        if (dragMask != 0) {
            this.view.getFrame().setStatusText(this.view.getSheet(), status);
        }
    }

    /**
     * Pixel width of an outline that spans whole rows. When the view reaches column 16383 it is
     * that column's x plus its width, e.g. 5000 + 64 = 5064. Otherwise it is the view extent,
     * zoomed when the zoom is above 1.
     */
    private int computeFullWidth() {
        int w = 0;
        if (this.view.getLastColumn(0) >= 16383) {
            w = this.view.getColumnX(0, 16383, false);
            return w + this.view.getColumnsWidth(16383, 16383);
        } else if (this.view.getZoom() > 1.0d) {
            return this.view.getZoomedExtent(0);
        } else {
            return this.view.getExtent(0);
        }
    }

    /**
     * Same as computeFullWidth, for a whole-column outline, using row 1048575.
     */
    private int computeFullHeight() {
        int h = 0;
        if (this.view.getLastRow(0) >= 1048575) {
            h = this.view.getRowY(0, 1048575, false);
            return h + this.view.getRowsHeight(1048575, 1048575);
        } else if (this.view.getZoom() > 1.0d) {
            return this.view.getZoomedExtent(1);
        } else {
            return this.view.getExtent(1);
        }
    }

    /**
     * With an event, method is 1 when InputEvent.CTRL_MASK (bit 2) is set and 0 otherwise. With a
     * null event the caller's value is used as is, so only that path can reach 11 and RangeFiller.
     */
    public void commitDrag(MouseEvent e, int modifiers, boolean cancel) {
        int method;
        if (e != null) {
            method = (e.getModifiers() & 2) == 0 ? 0 : 1;
        } else {
            method = modifiers;
        }
        int series = 0;
        boolean sameRange = this.activeTarget.equalsRange(this.doors[0]);
        // A changed target that touches a flagged cell only shows the message. clearDrag is not
        // called, so the outline stays.
        if (!sameRange && anyCellFlagged(this.activeTarget.getStartRow(), this.activeTarget.getStartColumn(), this.activeTarget.getEndRow(), this.activeTarget.getEndColumn())) {
            MessageBox.showMessage("w11392");
        } else if (this.view.getWorkbook().getProtection().canEdit(new CellRange[]{this.activeTarget})) {
            // -50 in dragRow or dragCol marks a drag back inside the source (clampDragToSource
            // sets disposed for it), so the fill runs even when target and source are equal.
            if (!sameRange || this.dragRow == -50 || this.dragCol == -50) {
                if (method == 11) {
                    series = RangeFiller.fill(this.view.getDocument().getContext(), this.view.getSheet().getContent(), this.activeTarget);
                } else {
                    series = AutoFillTool.fillRange(this.view.getWorkbook(), this.activeTarget, method);
                }
            }
            // series 0 means nothing was filled. The outline is cleared, and unless cancel is set
            // the selection is left as it was.
            if (series == 0) {
                clearDrag();
                if (!cancel) {
                    return;
                }
            }
            int anchorCol = 0;
            int anchorRow = 0;
            // The cursor goes back to anchorX/anchorY only for a non-cancelled commit.
            if (!cancel) {
                anchorCol = this.anchorX;
                anchorRow = this.anchorY;
            }
            // After a clear-back or an empty fill the source is reselected, with the old selection
            // dropped first. Otherwise the filled target becomes the selection.
            if (this.dragCol == -50 || this.dragRow == -50 || series == 0) {
                CellRange src = this.doors[0];
                clearSelection();
                selectDoorSilently(src, true);
            } else {
                selectDoorSilently(this.activeTarget, true);
            }
            if (!cancel) {
                setCursorPos(anchorCol, anchorRow, true);
            }
            if (!(sameRange || this.view.getMarquees() == null)) {
                this.view.clearMarquees();
            }
            clearDrag();
        }
    }

    /**
     * Rebuilds activeTarget from the source and the drag row and column. disposed is true when the
     * dragged edge sits inside the source (shrinking), false when the range grows. Example with
     * source rows 2–10: dragRow 5 gives 2–5 and true; 12 gives 2–12 and false; 1 gives 1–10 and
     * false. The column result overrides the row's disposed value. Negative values other than -50
     * leave that axis and disposed unchanged.
     */
    private void clampDragToSource() {
        this.activeTarget.setRange(this.doors[0].getStartRow(), this.doors[0].getStartColumn(), this.doors[0].getEndRow(), this.doors[0].getEndColumn());
        if (this.dragRow >= 0) {
            if (this.dragRow < this.doors[0].getStartRow()) {
                this.activeTarget.setStartRow(this.dragRow);
                this.disposed = false;
            } else {
                this.activeTarget.setEndRow(this.dragRow);
                if (this.dragRow < this.doors[0].getEndRow()) {
                    this.disposed = true;
                } else {
                    this.disposed = false;
                }
            }
        } else if (this.dragRow == -50) {
            this.disposed = true;
        }
        if (this.dragCol >= 0) {
            if (this.dragCol < this.doors[0].getStartColumn()) {
                this.activeTarget.setStartColumn(this.dragCol);
                this.disposed = false;
            } else {
                this.activeTarget.setEndColumn(this.dragCol);
                if (this.dragCol < this.doors[0].getEndColumn()) {
                    this.disposed = true;
                } else {
                    this.disposed = false;
                }
            }
        } else if (this.dragCol == -50) {
            this.disposed = true;
        }
    }

    /**
     * Ignored while the frame is busy. With mode < 0 and flag 8 set, only the outline is cleared.
     */
    public void applyFillOperation(int mode) {
        int op;
        if (!this.view.getFrame().isBusy()) {
            if (mode < 0) {
                if ((getFlags() & 8) != 0) {
                    clearDrag();
                    return;
                }
                // Without cut mode: op 1, or 2 when compact. With cut mode: 8 or 6 (compact) when
                // flag 1024 is clear, 9 or 7 (compact) when it is set.
                op = !this.cutMode ? this.compact ? 2 : 1 : (getFlags() & 1024) != 0 ? this.compact ? 7 : 9 : this.compact ? 6 : 8;
            } else {
                op = mode;
            }
            DropHandler transfer = this.view.getDropHandler();
            int srcCol = baseCol;
            int srcRow = baseRow;
            // The deltas are inclusive spans, so a delta of 0 means one cell.
            int width = deltaCol + 1;
            int height = deltaRow + 1;
            int dstCol = width == 1048576 ? srcCol : anchorCol2;
            int dstRow = height == 16384 ? srcRow : anchorRow2;
            // Pulls the block back so its end stays within the limit. Example: dstCol 1048574 with
            // width 3 becomes 1048573, ending at 1048575.
            if (dstCol + width > 1048575) {
                dstCol = (1048575 - width) + 1;
            }
            if (dstRow + height > 16383) {
                dstRow = (16383 - height) + 1;
            }
            Workbook targetBook = this.view.getDocument().getSheets().find(transfer.getSourceName()).getModel();
            Workbook movingBook = this.view.getDocument().getSheets().find(DropHandler.getActiveSourceName()).getModel();
            CellRange destRange = new CellRange(dstCol, dstRow, (dstCol + width) - 1, (dstRow + height) - 1);
            if (targetBook.getProtection().canEdit(new CellRange[]{destRange})) {
                boolean crossWorkbook;
                // A drop counts as inside one book only when the model and its owner are both the
                // same.
                if (targetBook == movingBook && targetBook.getOwner() == movingBook.getOwner()) {
                    crossWorkbook = false;
                } else {
                    crossWorkbook = true;
                }
                // Recording is off during the transfer and set back to its earlier value
                // afterwards.
                boolean wasShared = targetBook.isRecording();
                targetBook.setRecording(false);
                // A same-book drop at the source corner does nothing unless op is 5. An op outside
                // 1–9 also does nothing.
                if (crossWorkbook || srcCol != dstCol || srcRow != dstRow || op == 5) {
                    switch (op) {
                        case 1:
                            CellPasteHelper.dragMoveCells(srcCol, srcRow, width, height, dstCol, dstRow, movingBook, targetBook);
                            break;
                        case 2:
                            CellPaste.dragDropCells(srcCol, srcRow, width, height, dstCol, dstRow, movingBook, targetBook);
                            break;
                        case 3:
                            CellDragHelper.dropCells(srcCol, srcRow, width, height, dstCol, dstRow, movingBook, targetBook);
                            break;
                        case 4:
                            PasteHelper2.dragDrop(srcCol, srcRow, width, height, dstCol, dstRow, movingBook, targetBook);
                            break;
                        case 5:
                            CellDrag.dragCellsTo(srcCol, srcRow, width, height, dstCol, dstRow, movingBook, targetBook);
                            break;
                        case 6:
                            CellPaste.insertCopiedCells(srcCol, srcRow, width, height, dstCol, dstRow, true, movingBook, targetBook);
                            break;
                        case 7:
                            CellPaste.insertCopiedCells(srcCol, srcRow, width, height, dstCol, dstRow, false, movingBook, targetBook);
                            break;
                        case 8:
                            CellPasteHelper.insertCutCells(srcCol, srcRow, width, height, dstCol, dstRow, true, movingBook, targetBook);
                            break;
                        case 9:
                            CellPasteHelper.insertCutCells(srcCol, srcRow, width, height, dstCol, dstRow, false, movingBook, targetBook);
                            break;
                    }
                }
                // Fired even when no transfer ran.
                targetBook.fireEvent(targetBook, targetBook.getEventTarget(), 16777216L);
                targetBook.setRecording(wasShared);
                // Dropping back on the source cancels the pending paste. A real move clears the
                // marquees instead.
                if (srcCol == dstCol && srcRow == dstRow) {
                    PasteHandler.cancelPaste(this.view.getDocument());
                } else {
                    Marquee[] bounds = this.view.getMarquees();
                    if (bounds != null && bounds.length > 0) {
                        this.view.clearMarquees();
                    }
                }
            }
        }
    }

    public void updateDragBounds(int flags, int row, int col, int row2, int col2) {
        Rectangle r;
        int x;
        int y;
        int width;
        int height;
        // Flag 8 draws the outline around the single cell (row, col).
        if ((this.flags & 8) != 0) {
            r = this.view.getCellBounds(flags & 3, row, col, false);
            x = r.x;
            y = r.y;
            width = r.width;
            height = r.height;
        } else {
            r = this.view.getCellBounds(flags & 3, row, col, false);
            x = r.x;
            y = r.y;
            width = -1;
            height = -1;
            // -769 is ~(256|512), which clears both strip bits before they are worked out again.
            this.flags &= -769;
            // A negative row2, or bit 512, gives a 6-pixel strip instead of a full height.
            // this.flags keeps bit 512 so repaintDragArea widens upward.
            if (row2 < 0 || (flags & 512) != 0) {
                this.flags |= 512;
                height = 6;
            } else if (row == row2) {
                height = r.height;
            } else if (row == 0 && row2 == 1048575) {
                height = computeFullHeight();
            }
            if (col2 < 0 || (flags & 256) != 0) {
                this.flags |= 256;
                width = 6;
            } else if (col == col2) {
                width = r.width;
            } else if (col == 0 && col2 == 16383) {
                width = computeFullWidth();
            }
            if (height < 0 || width < 0) {
                // One lookup of the far cell serves every axis still unknown. Example: top 40, far
                // cell y 100 and height 20 give a height of 80.
                r = this.view.getCellBounds(flags & 3, height < 0 ? row2 : row, width < 0 ? col2 : col, false);
                if (height < 0) {
                    height = (r.y + r.height) - y;
                }
                if (width < 0) {
                    width = (r.x + r.width) - x;
                }
            }
        }
        // Bit 16 forces a repaint even when nothing changed. Bit 32 also refreshes the tip and
        // sets flag 2, which checkDropTarget requires when it is given a point.
        if ((flags & 16) != 0 || x != this.bounds2.x || y != this.bounds2.y || width != this.bounds2.width || height != this.bounds2.height) {
            this.bounds2.setBounds(x, y, width, height);
            if ((flags & 32) != 0) {
                this.flags |= 2;
                updateTip(flags & 3, row, col, row2, col2);
            }
            repaintDragArea(flags & 3);
        }
    }

    /**
     * Repaints the union of the previous and the new outline, so the old one is erased. The
     * rectangle is padded 2 px on the left and top and 1 px on the right and bottom.
     */
    private void repaintDragArea(int area) {
        int x = this.bounds2.x;
        int y = this.bounds2.y;
        int w = this.bounds2.width;
        int h = this.bounds2.height;
        if (w > 0) {
            this.dragArea = area;
            // Strip outlines extend 6 px above or to the left of their cell edge.
            if ((this.flags & 512) != 0) {
                y -= 6;
                h += 6;
            } else if ((this.flags & 256) != 0) {
                x -= 6;
                w += 6;
            }
            if (this.bounds3.width > 0) {
                int[] rect = ValueUtil.union(x, y, w, h, this.bounds3.x, this.bounds3.y, this.bounds3.width, this.bounds3.height);
                x = rect[0];
                y = rect[1];
                w = rect[2];
                h = rect[3];
            }
        }
        // For the first outline there is nothing to erase. A zero width with no earlier outline
        // repaints nothing.
        if (this.changedBounds == null) {
            if (w == 0) {
                return;
            }
            this.changedBounds = new Rectangle(x, y, w, h);
        } else {
            // Repaint both the previous and the new outline
            int x2 = this.changedBounds.x;
            int y2 = this.changedBounds.y;
            int w2 = this.changedBounds.width;
            int h2 = this.changedBounds.height;
            // When the outline is removed, only the old rectangle is repainted and the saved
            // bounds are dropped.
            if (w == 0) {
                this.changedBounds = null;
            } else {
                this.changedBounds.setBounds(x, y, w, h);
                int right = w2 + x2;
                int bottom = h2 + y2;
                x2 = Math.min(x, x2);
                w2 = Math.max(x + w, right) - x2;
                y2 = Math.min(y, y2);
                h2 = Math.max(y + h, bottom) - y2;
            }
            x = x2;
            y = y2;
            w = w2;
            h = h2;
        }
        this.view.repaintRegion(area, x - 2, y - 2, w + 3, h + 3, (byte) 0);
    }

    public void updateTip(int area, int row, int col, int row2, int col2) {
        this.label = formatRange(row, col, row2, col2);
        // The tip is the text width plus 4 px wide; its height stays at the 16 set when bounds3 is
        // created.
        this.bounds3.width = EBeanUtilities.getTextWidth(this.label, font, 0, 0) + 4;
        positionTip(area);
    }

    private void positionTip(int area) {
        int x = this.bounds2.x + this.bounds2.width;
        int y = this.bounds2.y + this.bounds2.height;
        x += 5;
        if (x == 0) {
            this.bounds3.x = -1;
        }
        if (this.label == null) {
            this.bounds3.x = -1;
        }
        y += 5;
        // Keep the tip inside the visible area
        int visibleWidth = this.view.getAreaWidth(area, true);
        int visibleHeight = this.view.getAreaHeight(area, true);
        // Shifts the tip back by any overflow. Example: x 500, tip width 60 and visible width 520
        // give an overflow of 41, so x becomes 459.
        int x2 = (x + this.bounds3.width) + 1;
        int y2 = (y + 16) + 1;
        x2 -= visibleWidth;
        y2 -= visibleHeight;
        if (x2 > 0) {
            x -= x2;
        }
        if (y2 > 0) {
            y -= y2;
        }
        this.bounds3.x = x;
        this.bounds3.y = y;
    }

    public void clearDrag() {
        // -779 is ~(2|8|256|512): it clears the tip-ready, single-cell and strip bits. The repaint
        // happens only if an outline was showing.
        this.flags &= -779;
        if (this.bounds2 != null && this.bounds2.width > 0) {
            this.bounds2.setBounds(0, 0, 0, 0);
            this.bounds3.setBounds(0, 0, 0, 16);
            this.label = null;
            this.view.repaint();
        }
        this.disposed = false;
    }

    /**
     * With a null point this returns the e or s state, chosen by flag 1024. With a point it needs
     * flag 2, enables commands 555 and 556 from e and s, and opens context menu 10.
     */
    public boolean checkDropTarget(SheetView other, Point point) {
        if (point != null && (this.flags & 2) == 0) {
            return false;
        }
        boolean within = true;
        if (!(other == this.view || (other != null && this.view.getSheet() == other.getSheet()))) {
            within = false;
        }
        boolean e = true;
        boolean s = true;
        int endCol = this.anchorCol2 + deltaCol;
        int endRow = this.anchorRow2 + deltaRow;
        int endCol2 = baseCol + deltaCol;
        int endRow2 = baseRow + deltaRow;
        // Within one sheet, e is off when the destination rows overlap the source rows and the
        // destination starts at or left of the source's last column, unless it starts left of the
        // source on the same top row. It is also off at end column 1048575. s mirrors this with
        // rows and columns swapped.
        if (endCol == 1048575) {
            e = false;
        } else if (!(!within || endRow < baseRow || this.anchorRow2 > endRow2 || this.anchorCol2 > endCol2 || (this.anchorRow2 == baseRow && this.anchorCol2 < baseCol))) {
            e = false;
        }
        if (endRow == 16383) {
            s = false;
        } else if (!(!within || endCol < baseCol || this.anchorCol2 > endCol2 || this.anchorRow2 > endRow2 || (this.anchorCol2 == baseCol && this.anchorRow2 < baseRow))) {
            s = false;
        }
        if (point == null) {
            boolean z;
            if ((this.flags & 1024) != 0) {
                z = s;
            } else {
                z = e;
            }
            return z;
        }
        this.view.getDocument().getCommandState().setEnabled(555, e);
        this.view.getDocument().getCommandState().setEnabled(556, s);
        resetState(point);
        repaintDragArea(this.dragArea);
        new ContextMenu(this.view.getDocument()).show(10, this.view, point.x, point.y);
        return true;
    }

    /**
     * Returns true when the pointer is taken as moving horizontally. If it is inside the row span
     * only, the result is true; inside the column span only, false. Inside both, a single row
     * gives true and a single column false. Otherwise it is true when the horizontal distance
     * exceeds the vertical one.
     */
    private boolean isCloserToOrigin(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
        boolean z = false;
        int right = rect.x + rect.width;
        int bottom = rect.y + rect.height;
        // Snap to the edge while the pointer is within half of the next cell
        int col = right;
        if (col2 < 16383) {
            col += this.view.getColumnWidth(col2 + 1) / 2;
        }
        if (x > right && x <= col) {
            x = right;
        }
        int row = bottom;
        if (row2 < 1048575) {
            row += this.view.getRowHeight(row2 + 1) / 2;
        }
        if (y > bottom && y <= row) {
            y = bottom;
        }
        int c2 = this.grabRects[0].x;
        // The left and top limits move out by half the preceding column or row, so that half also
        // counts as inside.
        c2 -= col1 > 0 ? this.view.getColumnWidth(col1 - 1) / 2 : 0;
        int r2 = this.grabRects[0].y;
        r2 -= row1 > 0 ? this.view.getRowHeight(row1 - 1) / 2 : 0;
        boolean horz = false;
        boolean r = false;
        int diff;
        if (x < c2) {
            diff = c2 - x;
        } else if (x > right) {
            diff = x - right;
        } else {
            diff = right - x;
            horz = true;
        }
        if (y < r2) {
            c2 = r2 - y;
        } else if (y > bottom) {
            c2 = y - bottom;
        } else {
            c2 = bottom - y;
            r = true;
        }
        if (horz != r) {
            return r;
        }
        if (horz) {
            if (col1 == col2 && row1 != row2) {
                return false;
            }
            if (row1 == row2 && col1 != col2) {
                return true;
            }
        }
        if (diff > c2) {
            z = true;
        }
        return z;
    }

    /**
     * If the range is tiled exactly by merged blocks the same size as the one at its top-left, the
     * step is that block size; otherwise it is the range size. A missing block, sizes that do not
     * divide evenly, or any mismatching tile also give the range size. Example: 6×4 tiled by 2×2
     * gives 2.
     */
    private static int computeFillStepSize(SheetModel sheet, CellRange range, boolean isColumnSize) {
        int width = range.getColumnCount();
        int height = range.getRowCount();
        int col = range.getStartColumn();
        int row = range.getStartRow();
        CellRange sample = CellUtil.findDoorAt(sheet, row, col);
        if (sample == null) {
            return isColumnSize ? width : height;
        }
        int sampleHeight = sample.getRowCount();
        int sampleWidth = sample.getColumnCount();
        if (height % sampleHeight != 0 || width % sampleWidth != 0) {
            return isColumnSize ? width : height;
        }
        int y = row;
        while (y <= range.getEndRow()) {
            int x = col;
            while (x <= range.getEndColumn()) {
                CellRange r = CellUtil.findDoorAt(sheet, y, x);
                if (r == null || r.getColumnCount() != sampleWidth || r.getRowCount() != sampleHeight) {
                    return isColumnSize ? width : height;
                }
                x += sampleWidth;
            }
            y += sampleHeight;
            col = range.getStartColumn();
        }
        return isColumnSize ? sampleWidth : sampleHeight;
    }

    /**
     * Unless source is set, the target runs from the anchorRange edge opposite the dragged one to
     * the drag position. Edges 1 and 5 hold the end row, 3 and 6 the start row, 4 and 5 the end
     * column, and 2 and 6 the start column. Example: anchor rows 4–8 with edge 1 gives 2–8 for
     * dragRow 2 and 8–10 for dragRow 10.
     */
    private void adjustRangeToAnchor(int direction, boolean source) {
        this.activeTarget.setRange(this.doors[0].getStartRow(), this.doors[0].getStartColumn(), this.doors[0].getEndRow(), this.doors[0].getEndColumn());
        if (!source) {
            if (this.dragRow >= 0) {
                if (this.dragEdge == (byte) 1 || this.dragEdge == (byte) 5) {
                    if (this.dragRow == this.anchorRange.getEndRow()) {
                        this.activeTarget.setStartRow(this.dragRow);
                        this.activeTarget.setEndRow(this.dragRow);
                    } else if (this.dragRow < this.anchorRange.getEndRow()) {
                        this.activeTarget.setStartRow(this.dragRow);
                        this.activeTarget.setEndRow(this.anchorRange.getEndRow());
                    } else {
                        this.activeTarget.setStartRow(this.anchorRange.getEndRow());
                        this.activeTarget.setEndRow(this.dragRow);
                    }
                } else if (this.dragEdge == (byte) 3 || this.dragEdge == (byte) 6) {
                    if (this.dragRow == this.anchorRange.getStartRow()) {
                        this.activeTarget.setStartRow(this.dragRow);
                        this.activeTarget.setEndRow(this.dragRow);
                    } else if (this.dragRow < this.anchorRange.getStartRow()) {
                        this.activeTarget.setEndRow(this.anchorRange.getStartRow());
                        this.activeTarget.setStartRow(this.dragRow);
                    } else {
                        this.activeTarget.setStartRow(this.anchorRange.getStartRow());
                        this.activeTarget.setEndRow(this.dragRow);
                    }
                }
            }
            if (this.dragCol >= 0) {
                if (this.dragEdge == (byte) 4 || this.dragEdge == (byte) 5) {
                    if (this.dragCol == this.anchorRange.getEndColumn()) {
                        this.activeTarget.setStartColumn(this.dragCol);
                        this.activeTarget.setEndColumn(this.dragCol);
                    } else if (this.dragCol < this.anchorRange.getEndColumn()) {
                        this.activeTarget.setStartColumn(this.dragCol);
                        this.activeTarget.setEndColumn(this.anchorRange.getEndColumn());
                    } else {
                        this.activeTarget.setStartColumn(this.anchorRange.getEndColumn());
                        this.activeTarget.setEndColumn(this.dragCol);
                    }
                } else if (this.dragEdge == (byte) 2 || this.dragEdge == (byte) 6) {
                    if (this.dragCol == this.anchorRange.getStartColumn()) {
                        this.activeTarget.setStartColumn(this.dragCol);
                        this.activeTarget.setEndColumn(this.dragCol);
                    } else if (this.dragCol < this.anchorRange.getStartColumn()) {
                        this.activeTarget.setEndColumn(this.anchorRange.getStartColumn());
                        this.activeTarget.setStartColumn(this.dragCol);
                    } else {
                        this.activeTarget.setStartColumn(this.anchorRange.getStartColumn());
                        this.activeTarget.setEndColumn(this.dragCol);
                    }
                }
            }
        }
    }

    private boolean hitTestHandle(int modifiers, int x, int y, int margin, int thickness) {
        return trackDrag(modifiers, x, y, margin, thickness);
    }
}
