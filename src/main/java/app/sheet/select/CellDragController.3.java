package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.input.SheetView;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CellDragController implements Disposable, PaintOverlay {
	private boolean inDrag;

	private SelectionModel m_sModel;

	private CellRange[] doors;

	private Rectangle[] grabRects;

	private Rectangle bounds;

	private Rectangle[] areaRects;

	private int anchorX;

	private int anchorY;

	private int activeIndex;

	private boolean active;

	private boolean dragging;

	private boolean dirty;

	private boolean dirty2;

	private SheetView view;

	// visible area: left, top, right, bottom
	private int[] columnWidths;

	private boolean dirty3;

	private boolean compact;

	private boolean cutMode;

	private int dragRow;

	private Rectangle[] boundsRects;

	private boolean disposed;

	/**
	 * XOR-paints the outline of a selected range; whole-column and whole-row
	 * ranges get their own handles.
	 */
	private void drawHandles(Graphics g, CellRange doors, Rectangle bounds,
			int maxX, boolean reversed) {
		// XOR mode lets a second identical paint erase the outline. Every XOR section must end
		// with setPaintMode before fills are done.
		g.setColor(Color.black);
		g.setXORMode(Color.white);

		// Rows 0 to 1048575 cover every row, so this is a whole-column range. Its vertical edges
		// span the visible area from top to bottom instead of the range height.
		if ((doors.getStartRow() == 0) && (doors.getEndRow() == 1048575))
		{
			// A zero width or height marks a range collapsed to a line. Only that line is drawn,
			// and only when it falls inside the visible area.
			if ((bounds.width == 0) || (bounds.height == 0))
			{
				if ((bounds.width == 0)
						&& (bounds.x >= this.columnWidths[0])
						&& (bounds.x <= this.columnWidths[2])) {
					if (reversed) {
						// In mirrored layout x is flipped against maxX.
						g.fillRect(maxX - bounds.x - 1,
								this.columnWidths[1] - 1, 3,
								this.columnWidths[3] - this.columnWidths[1] + 2);
					} else {
						g.fillRect(bounds.x - 2,
								this.columnWidths[1] - 1, 3,
								this.columnWidths[3] - this.columnWidths[1] + 2);
					}
				}

				if (bounds.height == 0) {
					if (reversed) {
						g.fillRect(maxX - bounds.x - 1,
								this.columnWidths[1] - 1, bounds.width - 3, 3);
					} else
						g.fillRect(bounds.x - 1,
								this.columnWidths[1] - 1, bounds.width - 3, 3);
				}

			}
			else
			{
				if ((bounds.x >= this.columnWidths[0])
						&& (bounds.x <= this.columnWidths[2])) {
					if (reversed) {
						g.fillRect(maxX - bounds.x - 1,
								this.columnWidths[1] - 1, 3,
								this.columnWidths[3] - this.columnWidths[1] + 2);
					} else {
						g.fillRect(bounds.x - 2,
								this.columnWidths[1] - 1, 3,
								this.columnWidths[3] - this.columnWidths[1] + 2);
					}

				}

				if ((bounds.x + bounds.width >= this.columnWidths[0])
						&& (bounds.x + bounds.width <= this.columnWidths[2])) {
					if (reversed) {
						g.fillRect(maxX - bounds.x - bounds.width - 1,
								this.columnWidths[1] + 5, 3,
								this.columnWidths[3] - this.columnWidths[1]);
					} else {
						g.fillRect(bounds.x + bounds.width - 2,
								this.columnWidths[1] + 5, 3,
								this.columnWidths[3] - this.columnWidths[1]);
					}

				}

				if (bounds.y + bounds.height >= this.columnWidths[3]) {
					if (reversed) {
						g.fillRect(maxX - bounds.x - bounds.width + 2,
								bounds.y + bounds.height - 2, bounds.width - 3,
								3);
					} else {
						g.fillRect(bounds.x + 1, bounds.y + bounds.height - 2,
								bounds.width - 3, 3);
					}
				}

				if (reversed) {
					g.fillRect(maxX - bounds.x - bounds.width - 2,
							this.columnWidths[1] - 2, 5, 5);
				} else {
					g.fillRect(bounds.x + bounds.width - 3,
							this.columnWidths[1] - 2, 5, 5);
				}
			}

		}
		else if ((doors.getStartColumn() == 0) && (doors.getEndColumn() == 16383))
		{
			if ((bounds.width == 0) || (bounds.height == 0))
			{
				if ((bounds.width == 0)
						&& (bounds.x >= this.columnWidths[0])
						&& (bounds.x <= this.columnWidths[2])) {
					if (reversed) {
						g.fillRect(maxX - this.columnWidths[0] - 1,
								bounds.y - 1, 3, bounds.height - 3);
					} else {
						g.fillRect(this.columnWidths[0] - 1,
								bounds.y - 1, 3, bounds.height - 3);
					}
				}

				if ((bounds.height == 0)
						&& (bounds.y >= this.columnWidths[1])
						&& (bounds.y <= this.columnWidths[3])) {
					if (reversed) {
						g.fillRect(maxX - this.columnWidths[2] - 1,
								bounds.y - 2, this.columnWidths[2]
										- this.columnWidths[0] + 1, 3);
					} else
						g.fillRect(this.columnWidths[0] - 1,
								bounds.y - 2, this.columnWidths[2]
										- this.columnWidths[0] + 1, 3);
				}

			}
			else
			{
				if ((bounds.y >= this.columnWidths[1])
						&& (bounds.y <= this.columnWidths[3])) {
					if (reversed) {
						g.fillRect(maxX - this.columnWidths[2],
								bounds.y - 2, this.columnWidths[2]
										- this.columnWidths[0] + 1, 3);
					} else {
						g.fillRect(this.columnWidths[0] + 1,
								bounds.y - 2, this.columnWidths[2]
										- this.columnWidths[0] + 1, 3);
					}

				}

				if (bounds.x + bounds.width >= this.columnWidths[2]) {
					if (reversed) {
						g.fillRect(maxX - bounds.x - bounds.width - 2 + 1,
								bounds.y + 1, 3, bounds.height - 3);
					} else {
						g.fillRect(bounds.x + bounds.width - 2,
								bounds.y + 1, 3, bounds.height - 3);
					}

				}

				if ((bounds.y + bounds.height >= this.columnWidths[1])
						&& (bounds.y + bounds.height <= this.columnWidths[3])) {
					if (reversed) {
						g.fillRect(maxX - this.columnWidths[2] - 4 - 2,
								bounds.y + bounds.height - 2,
								this.columnWidths[2] - this.columnWidths[0], 3);
					} else {
						g.fillRect(this.columnWidths[0] + 7,
								bounds.y + bounds.height - 2,
								this.columnWidths[2] - this.columnWidths[0], 3);
					}

				}

				if (reversed) {
					g.fillRect(maxX - this.columnWidths[0] - 4,
							bounds.y + bounds.height - 3, 5, 5);
				} else {
					g.fillRect(this.columnWidths[0] + 1,
							bounds.y + bounds.height - 3, 5, 5);
				}
			}

		}
		else
		{
			// Paints the read-only fill first in normal mode, then switches back to XOR for the
			// outline so the fill is not inverted.
			g.setPaintMode();

			fillOutline(g, maxX, reversed);

			g.setColor(Color.black);
			g.setXORMode(Color.white);

			// clip the outline to the visible area
			int startX = bounds.x;
			int startY = bounds.y;
			int cachStartX = this.columnWidths[0] - 2;
			int cachStartY = this.columnWidths[1] - 2;
			int endX = startX + bounds.width;
			int endY = startY + bounds.height;
			int cachEndX = this.columnWidths[2] + 2;
			int cachEndY = this.columnWidths[3] + 2;
			if (startX < cachStartX) {
				startX = cachStartX;
			}
			if (startY < cachStartY) {
				startY = cachStartY;
			}
			if (endX > cachEndX) {
				endX = cachEndX;
			}
			if (endY > cachEndY) {
				endY = cachEndY;
			}
			int width = endX - startX;
			int height = endY - startY;
			// Nothing is left after clipping, or the range is a line. At most one edge is drawn,
			// and the method returns before the fill-handle and highlight steps.
			if ((width <= 0) || (height <= 0))
			{
				if ((width == 0)
						&& (bounds.x >= this.columnWidths[0])
						&& (bounds.x <= this.columnWidths[2])) {
					if (reversed)
						g.fillRect(maxX - bounds.x - 2, startY - 2, 3,
								height + 3);
					else {
						g.fillRect(bounds.x - 2, startY - 2, 3,
								height + 3);
					}

				}

				if ((height == 0) && (bounds.y >= this.columnWidths[1])
						&& (bounds.y <= this.columnWidths[3])) {
					if (reversed)
						g.fillRect(maxX - startX - 2, bounds.y - 2, width + 3,
								3);
					else {
						g.fillRect(startX - 2, bounds.y - 2, width + 3, 3);
					}

				}

				g.setPaintMode();

				return;
			}
			if ((bounds.y >= this.columnWidths[1]) && (bounds.y <= this.columnWidths[3]))
			{
				if (reversed)
					g.fillRect(maxX - startX - width - 1, bounds.y - 2, width + 3, 3);
				else {
					g.fillRect(startX - 2, bounds.y - 2, width + 3, 3);
				}
			}
			if ((bounds.x >= this.columnWidths[0]) && (bounds.x <= this.columnWidths[2]))
			{
				if (reversed)
					g.fillRect(maxX - bounds.x - 1, startY + 1, 3, height - 3);
				else {
					g.fillRect(bounds.x - 2, startY + 1, 3, height - 3);
				}

			}

			int boundsRig = bounds.x + bounds.width;
			int boundsBto = bounds.y + bounds.height;
			if ((boundsRig >= this.columnWidths[0])
					&& (boundsRig <= this.columnWidths[2])) {
				if ((boundsBto >= this.columnWidths[1])
						&& (boundsBto <= this.columnWidths[3])) {
					if (reversed)
						g.fillRect(maxX - boundsRig - 1, startY + 1, 3, height - 5);
					else
						g.fillRect(boundsRig - 2, startY + 1, 3, height - 5);
				}
				else if (reversed)
					g.fillRect(maxX - boundsRig - 1, startY + 1, 3, height);
				else {
					g.fillRect(boundsRig - 2, startY + 1, 3, height);
				}

			}

			if ((boundsBto >= this.columnWidths[1])
					&& (boundsBto <= this.columnWidths[3]))
				if ((boundsRig >= this.columnWidths[0])
						&& (boundsRig <= this.columnWidths[2])) {
					if (reversed)
						g.fillRect(maxX - startX - width + 4, boundsBto - 2, width - 2, 3);
					else
						g.fillRect(startX - 2, boundsBto - 2, width - 2, 3);
				}
				else if (reversed)
					g.fillRect(maxX - startX - width, boundsBto - 2, width, 3);
				else {
					g.fillRect(startX - 2, boundsBto - 2, width, 3);
				}

			// The 5x5 fill handle is drawn only when the bottom-right corner is inside the visible
			// area.
			if ((boundsBto >= this.columnWidths[1])
					&& (boundsBto <= this.columnWidths[3])
					&& (boundsRig >= this.columnWidths[0])
					&& (boundsRig <= this.columnWidths[2])) {
				if (reversed) {
					g.fillRect(maxX - boundsRig - 2, boundsBto - 3, 5, 5);
				}
				else {
					g.fillRect(boundsRig - 3, boundsBto - 3, 5, 5);
				}

			}

		}

		g.setPaintMode();

		// Index 0 is the active cell and is left unfilled; every other non-null rectangle gets the
		// translucent fill.
		for (int i = this.grabRects.length - 1; i > 0; i--)
			if (this.grabRects[i] != null)
				fillCellHighlight(this.grabRects[i], g, maxX, reversed);
	}

	private void drawActiveBorder(Graphics g, int maxX, boolean reversed) {
		g.setColor(Color.black);
		g.setXORMode(Color.white);
		int x = grabRects[0].x;

		// Flips x against maxX for right-to-left layout, so the border keeps its width.
		if (reversed) {
			x = maxX - x - grabRects[0].width + 1;
		}
		g.fillRect(x - 2, grabRects[0].y - 2, grabRects[0].width + 3, 3);
		g.fillRect(x - 2, grabRects[0].y + 1, 3, grabRects[0].height - 3);
		g.fillRect(x + grabRects[0].width - 2, grabRects[0].y + 1, 3,
				grabRects[0].height - 3);
		g.fillRect(x - 2, grabRects[0].y + grabRects[0].height - 2,
				grabRects[0].width + 3, 3);
		g.setPaintMode();

		// Same as in drawHandles: index 0 is skipped.
		for (int i = grabRects.length - 1; i > 0; i--)
			if (grabRects[i] != null)
				fillCellHighlight(grabRects[i], g, maxX, reversed);
	}

	private void fillCellHighlight(Rectangle rect, Graphics g, int maxX, boolean reversed) {
		g.setColor(UIConstants.CELL_SELECTED_COLOR);

		if ((rect != null) && (rect.width > 0) && (rect.height > 0)) {
			Graphics2D g2 = (Graphics2D) g;
			Composite comp = g2.getComposite();
			// Rule 3 is AlphaComposite.SRC_OVER. The composite is swapped and restored only when
			// the colour is translucent.
			if (UIConstants.CELL_SELECTED_COLOR.getAlpha() != 255) {
				g2.setComposite(AlphaComposite.getInstance(3,
						UIConstants.CELL_SELECTED_COLOR.getAlpha() / 255.0F));
			}
			if (reversed) {
				g2.fillRect(maxX - rect.x + 2 - rect.width, rect.y + 1, rect.width - 3,
						rect.height - 3);
			} else {
				// Inset by 1 and shrunk by 3 to keep the fill inside the 3 px border strips.
				g2.fillRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
			}

			if (UIConstants.CELL_SELECTED_COLOR.getAlpha() != 255)
				g2.setComposite(comp);
		}
	}

	private void fillOutline(Graphics g, int maxX, boolean reversed) {
		// When this setting is off, no read-only fill is painted.
		if (!this.view.getMainControl().getSettings().getBoolean(755))
		{
			return;
		}
		// Recomputed lazily when loadModel, loadState or clearState left an empty array.
		if ((this.areaRects == null) || (this.areaRects.length == 0)) {
			this.areaRects = getNonpositiveRects();
		}
		g.setColor(UIConstants.CELL_SELECTED_COLOR_FOR_READ);

		GeneralPath areas = new GeneralPath();
		// Mirrors areaRects in place with setLocation, so after a reversed paint the stored
		// rectangles hold mirrored x values until they are rebuilt.
		if (reversed) {
			for (int i = 0; i < this.areaRects.length; i++)
				if (this.areaRects[i] != null) {
					this.areaRects[i].setLocation(maxX - this.areaRects[i].x
							- this.areaRects[i].width, this.areaRects[i].y);
					// A rectangle already fully inside the path is not appended again.
					if (!areas.contains(this.areaRects[i]))
						areas.append(this.areaRects[i], true);
				}
		}
		else {
			for (int i = 0; i < this.areaRects.length; i++) {
				if ((this.areaRects[i] != null)
						&& (!areas.contains(this.areaRects[i]))) {
					areas.append(this.areaRects[i], true);
				}
			}
		}

		((Graphics2D) g).fill(areas);
	}

	private void drawFrame(Rectangle rect, Graphics g, int maxX, boolean reversed) {
		g.setColor(Color.black);
		int x = rect.x;

		if (reversed) {
			x = maxX - x - rect.width + 1;
		}
		// drawRect strokes one pixel past width and height, so shrinking by 4 keeps the frame
		// inside the cell with a 1 px inset.
		g.drawRect(x + 1, rect.y + 1, rect.width - 4, rect.height - 4);
	}

	private Rectangle computeBounds()
	{
		Rectangle resultRect;

		// Searches ranges from last to first, so the most recently added range that holds the
		// anchor decides the far corner. With no such range, bounds is just the anchor cell.
		Rectangle startRect = this.view.getCellRect(0, this.anchorX, this.anchorY, false);
		this.bounds.x = startRect.x;
		this.bounds.y = startRect.y;
		Rectangle endRect = null;
		boolean changedFlag = false;
		Vector currentSelects = this.view.getModel().getCellRanges();
		if ((currentSelects != null) && (currentSelects.size() != 0)) {
			for (int m = currentSelects.size() - 1; m >= 0; m--) {
				CellRange temp = (CellRange) currentSelects.get(m);
				if (temp.contains(this.anchorX, this.anchorY)) {
					int endRow = temp.getEndRow();
					int endCol = temp.getEndColumn();
					endRect = this.view.getCellRect(0, endRow, endCol, false);
					changedFlag = true;
					break;
				}
			}
		}

		if (changedFlag) {
			this.bounds.width = (endRect.width + endRect.x - this.bounds.x);
			this.bounds.height = (endRect.height + endRect.y - this.bounds.y);
		} else {
			this.bounds.width = startRect.width;
			this.bounds.height = startRect.height;
		}

		// Returns the shared bounds field itself, so callers see later changes to it.
		resultRect = this.bounds;
		return resultRect;
	}

	public SelectionModel getSelectionModel()
	{
		return this.m_sModel;
	}

	public void reset()
	{
		this.m_sModel.reset();
	}

	private void loadModel(boolean changed) {
		this.doors = this.m_sModel.getRanges();
		// boundsRects keeps the model's rectangles before computeRects replaces grabRects.
		// loadState recomputes from it. The copy is shallow, so both arrays share the same
		// Rectangle objects.
		this.grabRects = this.m_sModel.getRects();
		this.boundsRects = new Rectangle[this.grabRects.length];
		System.arraycopy(this.grabRects, 0, this.boundsRects, 0,
				this.grabRects.length);
		this.activeIndex = this.m_sModel.getActiveIndex();
		this.grabRects = computeRects(this.grabRects, this.anchorX, this.anchorY);
		this.areaRects = getNonpositiveRects();
		if (!changed) {
			Workbook workbook = this.view.getModel().getWorkbook();
			int rcount = this.m_sModel.getRanges().length;
			Vector ranges = new Vector();
			for (int i = 0; i < rcount; i++) {
				ranges.add(this.m_sModel.getRanges()[i]);
			}
			// Without a change flag, the current ranges go to other sessions as a message instead
			// of firing a local change event.
			ShareMessages.sendPrefixedMessage(workbook, String.valueOf('b'), workbook.getBookId(), ranges,
					workbook.getApplication().getSession().getUserId(), null, 1);
		}
		else {
			this.m_sModel.fireChanged();
		}
	}

	private void loadState(boolean changed) {
		this.anchorX = this.m_sModel.getAnchorX();
		this.anchorY = this.m_sModel.getAnchorY();
		this.activeIndex = this.m_sModel.getActiveIndex();
		// Uses boundsRects rather than grabRects, which already holds computed strips and would be
		// processed a second time.
		this.grabRects = computeRects(this.boundsRects, this.anchorX, this.anchorY);
		this.areaRects = getNonpositiveRects();
		if (changed)
			this.m_sModel.fireChanged();
	}

	private void clearState(boolean changed) {
		// Empty arrays rather than null, so later length checks and loops stay valid.
		this.grabRects = new Rectangle[0];
		this.doors = new CellRange[0];
		this.activeIndex = 0;
		this.areaRects = new Rectangle[0];
		if (changed)
			this.m_sModel.fireChanged();
	}

	private Rectangle[] getNonpositiveRects() {
		Rectangle[] areas = new Rectangle[0];

		// Bit 0x1 of getFlags must be set for any read-only areas to be produced. Otherwise the
		// result is empty.
		if ((getFlags() & 0x1) == 0) {
			return areas;
		}
		int width = this.view.getColumnsWidth(0, 16383);
		int height = this.view.getRowsHeight(0, 1048575);
		Rectangle[] rects = this.m_sModel.getRects();

		// With several ranges, every model rectangle contributes its cross. With one, a cross is
		// built only while active and exactly one rectangle exists.
		if (this.doors.length > 1) {
			for (int i = 0; i < rects.length; i++) {
				areas = concat(areas, computeFrameDifference(rects[i],
						width, height));
			}

			return areas;
		}

		if ((this.active) && (rects != null) && (rects.length == 1))
			areas = computeFrameDifference(rects[0], width, height);
		else {
			areas = new Rectangle[0];
		}

		return areas;
	}

	/**
	 * Builds a cross through rect with the rect itself cut out. window1 is rect's rows across the
	 * whole sheet width and window2 is rect's columns down the whole height, each inset by 1 and
	 * shrunk by 3. For rect (100,50,80,20), maxX 1000 and maxY 500, the result is (101,0,77,51),
	 * (101,68,77,432), (0,51,101,17) and (178,51,822,17).
	 */
	private Rectangle[] computeFrameDifference(Rectangle rect, int maxX, int maxY) {
		Rectangle[] areas = new Rectangle[0];
		Rectangle window1 = new Rectangle(0, rect.y + 1, maxX, rect.height - 3);
		Rectangle window2 = new Rectangle(rect.x + 1, 0, rect.width - 3, maxY);

		areas = concat(areas,
				SwingUtilities.computeDifference(window2, window1));
		areas = concat(areas,
				SwingUtilities.computeDifference(window1, window2));
		return areas;
	}

	private Rectangle[] concat(Rectangle[] arr1, Rectangle[] arr2) {
		Rectangle[] mergedRects = new Rectangle[arr1.length + arr2.length];
		System.arraycopy(arr1, 0, mergedRects, 0, arr1.length);
		System.arraycopy(arr2, 0, mergedRects, arr1.length, arr2.length);
		return mergedRects;
	}

	private Rectangle[] computeRects(Rectangle[] controlPoints, int lastRow, int lastCol) {
		// No ranges means no rectangles, whatever controlPoints holds. The input array is copied
		// so callers' arrays stay unchanged.
		if ((controlPoints == null) || (this.doors.length == 0)) {
			return new Rectangle[0];
		}

		int length = controlPoints.length;
		Rectangle[] points = new Rectangle[length];

		System.arraycopy(controlPoints, 0, points, 0, length);

		if (this.doors.length == 1) {
			return computeSingleRects(points, lastRow, lastCol);
		}

		return normalizeRects(points, lastRow, lastCol);
	}

	private Rectangle[] computeSingleRects(Rectangle[] selectionRects, int lastRow, int lastCol)
	{
		int length = selectionRects.length;
		Rectangle[] lastRects = new Rectangle[length];
		System.arraycopy(selectionRects, 0, lastRects, 0, length);

		int activeSheet = this.view.getActiveSheet();
		Rectangle activeRect = this.view.getCellRect(activeSheet,
				lastRow, lastCol, false);
		int k = 1;
		int j = this.doors.length;
		int startRow = -1;
		int endRow = -1;

		if ((this.activeIndex >= 0) && (this.activeIndex < j)) {
			CellRange selectedDoor = this.doors[this.activeIndex];

			if (selectedDoor.contains(lastRow, lastCol)) {
				startRow = selectedDoor.getStartRow();
				endRow = selectedDoor.getEndRow();
			}

		}

		if ((startRow == -1) && (endRow == -1)) {
			for (int m = 0; m < j; m++) {
				if (this.doors[m].contains(lastRow, lastCol)) {
					CellRange iter = this.doors[m];
				}
			}
		}
		int endRowTemp, endColTemp;
		Rectangle startRect, endRect;
		Vector currentSelects = this.view.getModel().getCellRanges();
		if ((currentSelects != null) && (currentSelects.size() != 0)) {
			for (int m = currentSelects.size() - 1; m >= 0; m--) {
				CellRange temp = (CellRange) currentSelects.get(m);
				if (temp.contains(this.anchorX, this.anchorY)) {
					endRowTemp = temp.getEndRow();
					endColTemp = temp.getEndColumn();
					startRect = this.view.getCellRect(0, temp.getStartRow(), temp.getStartColumn(), false);
					endRect = this.view.getCellRect(0, endRowTemp, endColTemp, false);
					Rectangle uRect = endRect.union(startRect);
					// Widens activeRect from its own origin to the far corner of the newest range
					// holding the anchor. The origin is not moved to the range start.
					activeRect = new Rectangle(activeRect.x, activeRect.y,
							uRect.x - activeRect.x + uRect.width, uRect.y
							- activeRect.y + uRect.height);
					break;
				}

			}

		}

		// Only the first input rectangle is kept (k is 1), so selectionRects must hold at least
		// one entry or result[0] fails below.
		Rectangle[] result = new Rectangle[k + 4];

		System.arraycopy(lastRects, 0, result, 0, k);

		// Four strips around activeRect that together cover result[0] apart from activeRect, each
		// overlapping it by 3 px. For result[0] (0,0,200,100) and activeRect (50,40,30,20), they
		// are top (0,0,200,43), left (0,40,53,20), right (77,40,123,20) and bottom (0,57,200,43).
		result[k] = new Rectangle(result[0].x, result[0].y,
				result[0].width, activeRect.y - result[0].y + 3);

		result[(k + 1)] = new Rectangle(result[0].x, activeRect.y, activeRect.x
				- result[0].x + 3, activeRect.height);

		result[(k + 2)] = new Rectangle(activeRect.x
				+ activeRect.width - 3, activeRect.y,
				result[0].width
				- result[(k + 1)].width
				- activeRect.width + 6, activeRect.height);

		result[(k + 3)] = new Rectangle(result[0].x, activeRect.y
				+ activeRect.height - 3,
				result[0].width, result[0].height - result[k].height
				- activeRect.height + 6);

		length = result.length;
		lastRects = new Rectangle[length];
		System.arraycopy(result, 0, lastRects, 0, length);

		return lastRects;
	}
}
