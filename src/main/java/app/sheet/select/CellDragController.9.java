package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.input.SheetView;
import app.sheet.edit.text.RangeTextUtil;
import app.sheet.layout.AddressFormatter;
import app.sheet.layout.CellUtil;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.sheet.layout.CellArrayUtil;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Controls tracking and painting of cell drag operations.
 */
public  class CellDragController implements Disposable, PaintOverlay {
	private static BasicStroke thickStroke = new BasicStroke(3f);
	private static BasicStroke thinStroke = new BasicStroke(1f);

	private static Font tipFont;

	private boolean rangeMode;
	
	private Point anchorPoint;
	
	private SelectionModel selectionModel;

	private CellRange[] selectionRanges;

	private Rectangle[] outerRects5;

	private Rectangle outerBounds4;

	private Rectangle[] rangeOutlineRects; 

	private int anchorX;

	private int anchorY;

	private boolean compact;

	private boolean cutMode;

	private SheetView sheetView;

	private int[] columnWidthCache;

	private boolean inDrag;

	private boolean dragging;

	private boolean dirty2;

	private int dragRow;

	private int dragCol;

	private Rectangle dragRect2;

	private String label;

	private Rectangle tipRect5 = new Rectangle(0, 0, 0, 16);

	private CellRange dragRange;

	private byte dragEdge;

	private int flags;

	private boolean disposed;

	private int anchorRow;

	private int anchorCol;

	/**
	 * Returns false when there is no outer rectangle to hit-test, when the pointer is not on a
	 * range edge, or when the adjusted range leaves the sheet. The target row and column are reset
	 * to -1 first, so a failed track leaves no stale target behind.
	 */
	private boolean trackDrag(int pane, int row, int col, int x, int y) {
		// Reset the drag target
		dragRow = -1;
		dragCol = -1;
		CellRange range = dragRange;
		int top = range.getStartRow();
		int bottom = range.getEndRow();
		int left = range.getStartColumn();
		int right = range.getEndColumn();
		Rectangle outer = outerRects5[0];
		
		if (outer == null) {
			return false;
		}
		
		Point pos = CellUtil.getHitPoint(sheetView, x, y);
		// 0 means no edge was hit, 1 a column edge (horizontal drag) and -1 a row edge (vertical
		// drag).
		int m =  detectEdge(top, bottom, left, right, outer, pos.x, pos.y);
		// Set after detectEdge, so detectEdge compares against the previous hit point.
		anchorPoint = pos;
		if (m == 0) {
			return false;
		}
		if (m == 1) { // Horizontal drag
			int c = col;
			// Pointer lies within the range's horizontal extent
			boolean p = pos.x > outer.x && pos.x < outer.x + outer.width;
			int start = sheetView.getColumnX(pane, col, true);
			int w = sheetView.getColumnWidth(col);
			// Inside the range's extent, the pointer's half of the column decides the target: the
			// left half steps one column back, the right half one column on. The exact midpoint
			// keeps the column.
			if (p) {
				if (x < start + w / 2) {
					c--;
				} else if (x > start + w / 2) {
					c++;
				}
			}
			
			// -2 is clamped like an overflow, to the last column index (see getMaxColumn).
			if (c > 16383 || c == -2) {
				c = 16383;
			}
			dragCol = c;

			sheetView.setActiveCell(pane, sheetView.getActiveRow(pane), dragCol);
		} else {
			int r = row;
			boolean p = pos.y > outer.y && pos.y < outer.y + outer.height;
			int start = sheetView.getRowY(pane, row, true);
			int w = sheetView.getRowHeight(row);
			if (p) {
				if (y < start + w / 2) {
					r--;
				} else if (y > start + w / 2) {
					r++;
				}
			} 
			
			// -2 is clamped like an overflow, to the last row index (see getMaxRow).
			if (r > 1048575 || r == -2) {
				r = 1048575;
			}
			dragRow = r;
			sheetView.setActiveCell(pane, dragRow, sheetView.getActiveColumn(pane));
		}
		
		adjustRangeToAnchor(pane, false);
		
		if (rangeMode) {
			int r1 = dragRange.getStartRow();
			int r2 = dragRange.getEndRow();
			int c1 = dragRange.getStartColumn();
			int c2 = dragRange.getEndColumn();
			if (r1 < 0 || c1 < 0 || r1 > 1048575
					|| c1 > 16383 || r2 < 0 || c2 < 0
					|| r2 > 1048575 || c2 > 16383) {
				return false;
			}
			dragRange = mergeRange( r1, c1, r2, c2);
			Rectangle b = rangeBounds(dragRange);
			// Repaints only when the dragged bounds actually change.
			if(!b.equals(dragRect2)) {
				dragRect2 = b;
				repaintDragArea(pane);
			}
		} else {
            // Skips reselecting when the range already matches the first selection range.
            if (!dragRange.isSameRange(selectionRanges[0])) {
	            selectDoorSilently( dragRange, true);
            }
			return true;
		}
		return true;
	}
	
	private int detectEdge(int top, int bottom, int left, int right, Rectangle bounds, int x, int y) {
		// A range spanning every row takes the column test first, so a column edge wins when both
		// edges are near.
		if (dragEdge == 2 || dragEdge == 4 || dragEdge == 5
                 || dragEdge == 6 || (top == 0 && bottom == 1048575)) {
			// Column edges
			int l = bounds.x;
			int r = bounds.x + bounds.width;

			// Each edge has a hit band of half the neighbouring cell on either side. With the left
			// edge at x=100, a 64-wide previous column and an 80-wide first column, the band is
			// 68..140. At sheet bounds the outer half is 0.
			int leftLow = l - (left > 0 ? sheetView.getColumnWidth(left - 1) / 2 : 0);
			int leftHigh = l + (left < 16383 ? sheetView.getColumnWidth(left) / 2 : 0);
			int rightLow = r - (right > 0 ? sheetView.getColumnWidth(right) / 2 : 0);
			int rightHigh = r + (right < 16383 ? sheetView.getColumnWidth(right + 1) / 2 : 0);

            // Reports a drag only once the pointer is outside every band. For a single-column
            // range it must also be outside the column.
            if (!(left == right && x >= l && x <= r || x >= rightLow && x <= rightHigh || x >= leftLow && x <= leftHigh)) {
				// Ignore moves back towards the range
				if (anchorPoint != null && (x > rightHigh && x < anchorPoint.x || x < leftLow && x > anchorPoint.x)) {
					return 0;
				}
				return 1;
			}
		}
		
		if (dragEdge == 1 || dragEdge == 3 || dragEdge == 5
                 || dragEdge == 6 || top == 0 && bottom== 1048575) {
			// Row edges
			int t = bounds.y;
			int b = bounds.y + bounds.height;
			
			int topLow = t - (top > 0 ? sheetView.getRowHeight(top - 1) / 2 : 0);
			int topHigh = t + (top < 1048575 ? sheetView.getRowHeight(top) / 2 : 0);
			int bottomLow = b - (bottom > 0 ? sheetView.getRowHeight(bottom) / 2 : 0);
			int bottomHigh = b + (bottom < 1048575 ? sheetView.getRowHeight(bottom + 1) / 2 : 0);

            if (!(top == bottom && y >= t && y <= b || y >= bottomLow && y <= bottomHigh || y >= topLow && y <= topHigh)) {
				// Ignore moves back towards the range
				if (anchorPoint != null && (y > bottomHigh && y < anchorPoint.y || y < topLow && y > anchorPoint.y)) {
					return 0;
				}
				return -1;
			}
		}
	    return 0;
	}

	/**
	 * Set the selection mode
	 *
	 * @param selection
	 */
	public void setDragging(boolean selection) {
		// Acts only on a change of mode. Turning it on recomputes and repaints the drag area;
		// turning it off clears the drag.
		if(this.rangeMode != selection) {
			this.rangeMode = selection;
        if (selection) {
				adjustRangeToAnchor( sheetView.getActivePane(), true);
				dragRect2 = rangeBounds(dragRange);
				repaintDragArea( sheetView.getActivePane());
		} else {
			clearDrag();
		}
	}
	}

	/**
	 * Rebuilds the tip text for the dragged range and repaints the tip.
	 */
	private void updateLabel(int pane) {
		if (cutMode) {
			label = null;
		} else {
			label = RangeTextUtil.getRangeText(sheetView.getWorkbook(), dragRange, compact);
			if (label != null && label.length() > 30) {
				// The tip is capped at 30 characters plus "...".
				label = label.substring(0, 30) + "...";
			}
		}
		if (label != null) {
			// Newlines become spaces so the tip stays on one 16-pixel line. The 4 extra pixels
			// give 2 on each side, matching the text offset in paintTip.
			label = label.replace('\n', ' ');
			tipRect5.width = EBeanUtilities.getTextWidth(label, tipFont, 0, 0) + 4;
			repaintTip(pane);
		}
	}

	private void paintHandle(Graphics graphics, Rectangle rect, int width, boolean leftToRight) {
		// A zero-width handle is skipped unless dragRow or dragCol is -50.
		if (rect.width == 0 && this.dragRow != -50 && this.dragCol != -50) {
			return;
		}

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke(thickStroke);
		
		int x = rect.x;
		
		if (leftToRight) {
			// With this flag set, x is mirrored across the given width.
			x = width - x - rect.width + 1;
		}
		
		// Bit 0x200 draws a bracket shape and bit 0x100 a bar shape; otherwise a plain box is
		// drawn.
		if ((flags & 0x200) != 0) {
			g2d.setColor(Color.gray);
			g2d.drawLine(x - 1, rect.y - 1, x - 1 + rect.width, rect.y - 1);
			g2d.drawLine(x - 1, rect.y - 6, x - 1, rect.y + 5);
			g2d.drawLine(x - 1 + rect.width, rect.y - 6, x - 1 + rect.width, rect.y + 4);
		} else if ((flags & 0x100) != 0) {
			g2d.setColor(Color.gray);
			if (leftToRight) {
				g2d.drawLine(x, rect.y - 1, x + 11, rect.y - 1);
				g2d.drawLine(x + 5, rect.y - 1, x + 5, rect.y - 1 + rect.height);
				g2d.drawLine(x, rect.y - 1 + rect.height, x + 11, rect.y - 1 + rect.height);
			} else {
				g2d.drawLine(x - 6, rect.y - 1, x + 5, rect.y - 1);
				g2d.drawLine(x - 1, rect.y - 1, x - 1, rect.y - 1 + rect.height);
				g2d.drawLine(x - 6, rect.y - 1 + rect.height, x + 5, rect.y - 1 + rect.height);
			}
		} else {
			g2d.setColor(Color.gray);
			g2d.drawRect(x - 1, rect.y - 1, rect.width, rect.height);
			if (dragEdge == 5 && disposed) {
				// XOR against white inverts the outer rectangle and the handle instead of painting
				// over them.
				g2d.setXORMode(Color.WHITE);
				int xx;
				xx = outerRects5[0].x;
				if (leftToRight) {
					xx = width - xx - outerRects5[0].width + 1;
				}
				g2d.fillRect(xx, outerRects5[0].y, outerRects5[0].width, outerRects5[0].height);
				g2d.fillRect(x, rect.y, rect.width, rect.height);
			}
		}
		
		g2d.setStroke(thinStroke);
	}

	private void paintTip(Graphics graphics, int width, boolean leftToRight) {
		int x = tipRect5.x;
		// An x of -1 means no tip is shown.
		if (x == -1) {
			return;
		}
		int y = this.tipRect5.y;
		
		if (leftToRight) {
			x = width - x - tipRect5.width;
		}
		
		graphics.setColor(UIConstants.TOOLTIP_BACKCOLOR);
		graphics.fillRect(x, y, tipRect5.width, 16);
		
		// Left and top edges
		graphics.setColor(Color.lightGray);
		graphics.drawLine(x, y, x, y + 16);
		graphics.drawLine(x, y, x + tipRect5.width, y);

		// Bottom edge
		graphics.setColor(Color.black);
		graphics.drawLine(x, y + 16, x + tipRect5.width, y + 16);

		// Right edge
		graphics.drawLine(x + tipRect5.width, y, x + tipRect5.width, y
				+ 16);
		
		EBeanUtilities.paintText(graphics, label, x + 2, y + 2, tipFont, 0);
	}

	/**
	 * Constructs the address string to be displayed.
	 */
	private String formatRange(int startRow, int startColumn, int rowCount,
			int colCount) {
		String range = "";
		if (sheetView.getControl().getOptions().isR1C1Style()) {
			// R1C1 addresses are made relative to the cursor cell.
			int dz = sheetView.getSheetModel().getCursorColumn();
			range = AddressFormatter.format(startRow, startColumn, rowCount, colCount, sheetView.getSheetModel().getCursorRow(), dz);
		} else {
            range = ValueUtil.toAddress( startRow, startColumn, rowCount, colCount);
		}
		return range;
	}
	
	public int getMaxRow() {
		// Last zero-based row index, 2^20 - 1. It matches the clamps in trackDrag.
		return 1048575;
	}
	
	public int getMaxColumn() {
		return 16383;
	}

	/**
	 * Sets the given flag bits when positive, otherwise masks the flags with it.
	 * @param flag
	 */
	public void setFlags(int flag) {
		// Any positive value sets its bits. Zero or a negative value is ANDed in: setFlags(~0x200)
		// clears only 0x200, and setFlags(0) clears every flag.
		flags = flag > 0 ? flags | flag : flags & flag;
	}

	/**
	 * Gets the flags, without bit 1 on a protected sheet that lacks option bit 2.
	 * 
	 * @return flags
     */
	public int getFlags() {
		SheetModel table = sheetView.getSheetModel();
        if (table.isProtected() && (table.getProtectionFlags() & 2) == 0) {
              return flags & ~1;
          }
		
		return flags;
	}

	/**
	 * Determine the paint format
	 * 
	 * @return compact paint format
     */
	public boolean isCompact() {
		return compact;
	}

	public boolean isReadOnly() {
		return inDrag;
	}
	
    public boolean isVisible() {
		return dirty2;
	}

	/**
	 * Switched to the current selection range
	 * 
	 */
	public void snapToSelection() {
		// Nothing to do while the cell editor is editing
		if (sheetView.getCellEditor() != null && sheetView.getCellEditor().isEditing()) {
			return;
		}
        // Several ranges, or a single range not covered by the merged area of its first cell, fall
        // back to selectWholeSheet. The scan visits every cell of the range.
        if (selectionRanges.length > 1) {
			selectWholeSheet(true, false, false);
			return;
		}
		SheetModel table = sheetView.getSheetModel();
        CellRange r = selectionRanges[0];
		CellRange a = null;
        for (int rowIndex = r.getStartRow(); rowIndex <= r.getEndRow(); rowIndex++) {
            for (int colIndex = r.getStartColumn(); colIndex <= r.getEndColumn(); colIndex++) {
                if (a == null) {
                    a = CellArrayUtil.getMergedRange(table, rowIndex, colIndex);
                    if (a.isSameRange(r)) {
                        selectWholeSheet( true, false, false);
						return;
					}
                } else if (!a.contains(rowIndex, colIndex)
                         && !CellArrayUtil.getMergedRange(table, rowIndex, colIndex).isSameRange(a)) {
                    selectWholeSheet( true, false, false);
					return;
				}
			}
		}
		// Reached only when every cell lies in the first cell's merged range.
		selectDoorAt(a, anchorX, anchorY, true);
	}

	/**
	 * Set the mark, dragging
	 * 
	 * @param drag
     */
	public void setPending(boolean drag) {
		dragging = drag;
	}

	/**
	 * Whether to drag tracking
	 * 
	 * @return dragging
     */
	public boolean getPending() {
		return dragging;
	}

	public void dispose() {
		// selectionModel is null afterwards, so a second call fails here.
		selectionModel.release();
		selectionModel = null;
		
		this.sheetView = null;
		selectionRanges = null;
		outerRects5 = null;
		outerBounds4 = null;
		columnWidthCache = null;
		dragRect2 = null;
		dragRange = null;
		rangeOutlineRects = null;
	}
	
	public void resetAnchor() {
		// -1 marks that there is no anchor cell.
		anchorRow = -1;
		anchorCol = -1;
	}
}
