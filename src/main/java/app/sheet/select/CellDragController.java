package app.sheet.select;

import app.doc.model.PaintOverlay;
import app.model.sheet.SheetModel;
import app.sheet.layout.CellUtil;
import app.autofill.AutoFillTool;
import app.sheet.guides.SplitterBar;
import app.input.SheetView;

import emo.commonkit.font.FontFactory;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.system.AppContext;
import emo.system.ImageResources;
import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CellDragController implements Disposable, PaintOverlay
{
	private static final int DEFAULT_MODE       = 0x01;

	private static final int HEADER_HEIGHT = 16;
	private static BasicStroke thickStroke = new BasicStroke(3.0F);
	private static BasicStroke thinStroke = new BasicStroke(1.0F);
	private SheetView view;
	private Rectangle labelBounds = new Rectangle(0, 0, 0, HEADER_HEIGHT);
	private boolean dragging;
	private Point anchorPoint;
	/**
	 * These drag fields are static, so every controller instance shares one drop position, grab
	 * offset and span.
	 */
	private static int mode;
	private static int dropRow;
	private static int dropCol;
	private static int grabRowOffset;
	private static int grabColOffset;
	private static int baseRow;
	private static int baseCol;
	private static int rowSpan;
	private static int colSpan;
	private boolean moving;
	private boolean overHandle;
	private boolean copyMode;
	private boolean insertMode;
	private boolean dragStarted;
	private boolean visible;
	private boolean inDrag;
	private CellRange anchorRange;
	private CellRange activeTarget;
	private CellRange[] doors;
	private DragHelper dragHelper;
	private Rectangle[] handleRects;
	private Rectangle frameRect;
	private Rectangle[] outlineRects;
	private Rectangle clipRect;
	private Rectangle[] paneRects;
	private Rectangle tipRect;
	private Vector dragRanges;
	private String label;
	private int[] paneOffsets;
	private int anchorX;
	private int anchorY;
	private int selectedIndex;
	private int lastRow;
	private int lastCol;
	private int labelWidth;
	private int fullWidth;
	private int fullHeight;
	private int pressPane;
	private int startX;
	private int startY;
	private int lastX;
	private int lastY;
	private static final int HANDLE_SIZE = 4;

	/**
	 * Headless runs fall back to the default cursor.
	 */
	private static Cursor defaultCursor = AppContext.isHeadless ? Cursor.getDefaultCursor() : Toolkit.getDefaultToolkit().createCustomCursor(ImageResources.getImage(1410), CellUtil.hotSpot, "default");
	private static Cursor arrowCursor = CellUtil.arrowCursor;
	private boolean disposed;
	private boolean extendMode;
	private byte dragEdge;
	private int flags;
	private static Cursor controlDragCursor;//ctrl拖动光标
	private static Cursor insertCursor;//shift拖动光标
	private static Cursor dragCursor;//拖动光标

	private static Font font;
	static
	{
		if (!AppContext.isHeadless) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			controlDragCursor       = toolkit.createCustomCursor(CellUtil.ctrlDragImage, CellUtil.hotSpot, "control key press and drag corner");
			insertCursor     = toolkit.createCustomCursor(CellUtil.shiftDragImage, CellUtil.hotSpot, "shift key press and drag corner");
			dragCursor      = toolkit.createCustomCursor(CellUtil.dragCornerImage, CellUtil.hotSpot, "drag corner");
		} else {
			controlDragCursor       = Cursor.getDefaultCursor();
			insertCursor     = Cursor.getDefaultCursor();
			dragCursor      = Cursor.getDefaultCursor();
		}
		// plain, small font
		font = FontFactory.getFont(UIConstants.FONT_NAME, Font.PLAIN, 10.0F);
	}

	public CellDragController(SheetView view) {
		this.view = view;
		doors = new CellRange[0];
		clipRect = new Rectangle(0, 0, 0, 0);
		handleRects = new Rectangle[0];
		outlineRects = new Rectangle[0];
		frameRect = new Rectangle();
		anchorX = -1;
		anchorY = -1;
		selectedIndex = -1;
		activeTarget = new CellRange(0, 0, 0, 0);
		anchorRange = new CellRange(0, 0, 0, 0);
		dragHelper = new DragHelper();
		dragHelper.setView(view);
	}

	public boolean handleMouse(MouseEvent event, int x, int y) {
		view.buildBounds();
		// Without bit 1 in the flags the event is left unconsumed; every other path reports it
		// handled.
		if ((getFlags() & 1) == 0) {
			return false;
		}
		switch (event.getID()) {
			case MouseEvent.MOUSE_CLICKED:
				handleDoubleClick(event);
				return true;
			case MouseEvent.MOUSE_EXITED: {
				handleMouseExit(event);
				return true;
			}
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_ENTERED:
			{
				updateHoverCursor(event, x, y);
				return true;
			}
			case MouseEvent.MOUSE_PRESSED: {
				handleMousePress(event, x, y);
				return true;
			}
			case MouseEvent.MOUSE_RELEASED:
			{
				handleMouseRelease(event, x, y);
				return true;
			}
			case MouseEvent.MOUSE_DRAGGED:
			{
				handleMouseDrag(event, x, y);
				return true;
			}
		}
		return true;
	}

	private void handleMouseDrag(MouseEvent event, int x, int y) {
		if (view.getMainControl().isBusy() || view.isProtected()) {
			return;
		}
		Point hit3 = CellUtil.getHitPoint(view, x, y);
		// Drags past the width and height computed at press time are ignored.
		if (fullWidth <= hit3.x || fullHeight <= hit3.y) {
			return;
		}

		int pane = CellUtil.getHitArea(view, false, x, y);

		int mx;
		int my;

		// edges 1/3 move rows only, edges 2/4 columns only, 5/6 both
		if (dragEdge == 1 || dragEdge == 3) {

			my = view.rowInPane(pane, y, true);
			// -50 marks an axis this edge doesn't move; the split checks below only run for values
			// >= 0.
			mx = -50;

		} else if (dragEdge == 2 || dragEdge == 4) {

			my = -50;
			mx = view.columnInPane(pane, x, true);

		} else if (dragEdge == 5 || dragEdge == 6) {
			my = view.rowInPane(pane, y, true);
			mx = view.columnInPane(pane, x, true);
		} else {
			return;
		}

		int targetPane = pane;

		int splits = view.getSplitState();

		// 如果在拆分状态下，根据拖动结果，计算锁定状态应该是哪些，锁定移动的临界点
		if (mx >= 0 && (splits & 8) != 0) {
			int head = view.getSplitInfo().getSplitColumn();
			int headBar = view.getSplitX();
			if (SplitterBar.isRightPane(pressPane)) {
				if (x >= headBar) {
					view.setLockFlag(64);
				} else if (view.hasLockFlag(64) && view.firstColumnOfPane(1) != head) {
					targetPane = SplitterBar.leftPaneOf(pressPane);
					mx = view.columnInPane(targetPane, x, true);
					if (mx < head) {
						mx = head;
					}
				}
			} else if (x < headBar && view.firstColumnOfPane(pressPane) != head) {
				targetPane = pressPane;
				mx = view.columnInPane(pressPane, x, true);
				if (mx < head) {
					mx = head;
				}
			}
		}

		if (my >= 0 && (splits & 4) != 0) {
			int head = view.getSplitInfo().getSplitRow();
			int headBar = view.getSplitY();
			if (SplitterBar.isBottomPane(pressPane)) {
				if (y >= headBar) {
					view.setLockFlag(128);
				} else if (view.hasLockFlag(128) && view.firstRowOfPane(2) != head) {
					targetPane = SplitterBar.topPaneOf(pressPane);
					my = view.rowInPane(targetPane, y, true);
					if (my < head) {
						my = head;
					}
				}
			} else if (y < headBar && view.firstRowOfPane(pressPane) != head) {
				targetPane = pressPane;
				my = view.rowInPane(pressPane, y, true);
				if (my < head) {
					my = head;
				}
			}
		}

		hitTestHandle(targetPane, my, mx, x, y);
	}

	private void handleMouseRelease(MouseEvent event, int x, int y) {
		anchorPoint = null;
		dragging = false;
		if (view.getMainControl().isBusy() || view.isProtected()) {
			return;
		}
		// -65 and -129 are the bitwise complements of the 64 and 128 set while dragging across a
		// split.
		view.setLockFlag(-65);
		view.setLockFlag(-129);
		lastRow = -1;
		lastCol = -1;
		dragging = false;
		if (dragStarted) {
			dragStarted = false;
			// A drop is committed only when the target differs from the original range; otherwise
			// the drag is just cleared.
			if (!activeTarget.isSame(doors[0])) {
				commitDrag(null, 0, false);
			} else {
				clearDrag();
			}
		} else {
			view.selectionPainter.setActive(false);
		}
	}

	private void handleMouseExit(MouseEvent event) {
		// Exits with a button held are ignored so a drag leaving the view keeps its state.
		if ((event.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
			return;
		}
		view.setCursor(arrowCursor);
		if (!moving && !dragging) {
			overHandle = false;
		}
		copyMode = false;
		insertMode = false;
	}

	private void handleMousePress(MouseEvent event, int x, int y) {
		if (view.getMainControl().isBusy() || dragging) {
			return;
		}
		if (!view.canDragSelection()) {
			return;
		}

		//点击，拖动鼠标左键时候
		activeTarget.set(doors[0].getStartRow(), doors[0].getStartColumn(), doors[0].getEndRow(), doors[0].getEndColumn());
		anchorRange.set(doors[0].getStartRow(), doors[0].getStartColumn(), doors[0].getEndRow(), doors[0].getEndColumn());
		view.setEditMode(4);

		int row = doors[0].getStartRow();
		int col = doors[0].getStartColumn();
		int endRow = doors[0].getEndRow();
		int endCol = doors[0].getEndColumn();

		// move the point just inside the range from the grabbed edge
		switch (dragEdge) {
			case 1: {
				y += 2;
				break;
			}
			case 2: {
				x -= 2;
				break;
			}
			case 3: {
				y -= 2;
				break;
			}
			case 4: {
				x += 2;
				break;
			}
			default: break;
		}

		long packed = CellUtil.computeHitPosition(view, x, y, 0);
		// The high 32 bits of the packed hit hold the row. The low 16 bits hold the column, and
		// the bits above them hold hit flags.
		int hitRow = (int) (packed >> 32);
		char hitCol = (char) (int) packed;
		rowSpan = endRow - row;
		colSpan = endCol - col;

		baseRow = row;
		dropRow = row;
		baseCol = col;
		dropCol = col;

		// Offset of the grabbed cell from the range's top-left, clamped into the range. For rows
		// 5..9, a hit on row 7 gives 2, row 12 gives 4, and row 3 gives 0.
		grabRowOffset = hitRow <= row ? 0 : ((hitRow > endRow ? endRow : hitRow)
				- row);
		grabColOffset = hitCol <= col ? 0 : ((hitCol > endCol ? endCol : (int) hitCol) - col);

		pressPane = CellUtil.getHitArea(view, false, x, y);
		lastRow = -1;
		lastCol = -1;
		fullWidth = computeFullWidth();
		fullHeight = computeFullHeight();
		dragging = true;
	}

	private void handleDoubleClick(MouseEvent event) {
		if (view.getMainControl().isBusy() || dragging || !view.canDragSelection() || extendMode) {
			return;
		}
		if (EBeanUtilities.isPopupTrigger(event) || event.getClickCount() < 2) {
			return;
		}
		switch (dragEdge) { //fallthrough is deliberate here.
			// jump to the edge of the data in the direction of the edge
			case 1:
			case 2:
			case 3:
			case 4:
				expandToBoundary(event);
				break;
			case 5: // fill handle: auto-fill downward
				extendSelection();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true if every cell of the row between the two columns is empty
	 * (when {@code empty} is set) or filled (when it is not).
	 */
	private static boolean isRowUniform(SheetModel model, int row, int startCol, int endCol, boolean empty) {
		// Bounds are inclusive; when startCol > endCol the result is true.
		for (int colIx = startCol; colIx <= endCol; colIx++){
			if (empty) {
				if (model.getCell(row, colIx) != null) {
					return false;
				}
			} else {
				if (model.getCell(row, colIx) == null) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * handle double click on lower-right handle
	 */
	private void extendSelection()
	{
		int endRow = doors[0].getEndRow();
		// The last row has nothing below it to fill.
		if (endRow >= 1048575) {
			return;
		}

		int startCol = (doors[0].getStartColumn());
		int endCol = (doors[0].getEndColumn());
		int startRow = (doors[0].getStartRow());
		SheetModel model = view.getSheetModel();

		// nothing to fill from if the selection is entirely empty
		boolean empty = true;
		for (int r = startRow; r <= endRow && empty; r++) {
			for (int c = startCol; c <= endCol; c++) {
				if (model.getCell(r, c) != null) {
					empty = false;
					break;
				}
			}
		}
		if (empty) {
			return;
		}

		int targetRow = endRow; // don't go backward with the selection
		// Below an empty next row, the fill follows a neighbouring column's data. Otherwise it
		// extends over rows that are completely filled.
		boolean nextRowEmpty = isRowUniform(model, endRow + 1, startCol, endCol, true);
		if (nextRowEmpty) //if the next row is empty, follow the data of a neighbouring column.
		{
			int columnToCheck = -1;
			int colIx = startCol - 1;
			// Hidden columns are skipped, and the left neighbour is preferred over the right.
			for (; (colIx >= 0 && model.isColumnHidden(colIx)); colIx--)
				;
			if (colIx >= 0 && model.getCell(startRow, colIx) != null) {
				columnToCheck = colIx;
			} else {
				int rightIx = endCol + 1;
				for (; (rightIx <= 16383 && model.isColumnHidden(rightIx)); rightIx++)
					;
				if (rightIx <= 16383 && model.getCell(startRow, rightIx) != null) {
					columnToCheck = rightIx;
				}
			}

			if (columnToCheck < 0) {
				return;
			}
			// Every selected row below the first must have data in that column.
			for (int i = startRow + 1; i <= endRow; i++) {
				if (model.getCell(i, columnToCheck) == null) {
					return; //neighbouring column has gaps, give up.
				}

			}

			// For rows 2..3 with the neighbour filled through row 10 and rows 4..10 empty under
			// the selection, targetRow becomes 10.
			for (; ((targetRow + 1) <= 1048575 && model.getCell(targetRow + 1, columnToCheck) != null && isRowUniform(model, targetRow + 1, startCol, endCol, true)); targetRow++); // last row whose neighbour has data and which is still empty
		} else {
			for (; ((targetRow + 1) <= 1048575 && isRowUniform(model, targetRow + 1, startCol, endCol, false)); targetRow++); // last row that is completely filled
		}

		if (targetRow == endRow) {
			return;
		}

		activeTarget.set(startRow, startCol, targetRow, endCol);
		// The selection moves only when fillRange returns nonzero.
		if (AutoFillTool.fillRange(view.getSheetData(), activeTarget, 0) != 0) {
			moveDoorTo(activeTarget, anchorX, anchorY);
		}
	}

	/**
	 * double click on an edge - jump to the edge of the data in that direction.
	 */
	private void expandToBoundary(MouseEvent event) {
		int endRow = (doors[0].getEndRow());
		int startCol = (doors[0].getStartColumn());
		int endCol = (doors[0].getEndColumn());
		int startRow = (doors[0].getStartRow());
		int deltaCol;
		int deltaRow;
		int row;
		int col;

		switch (dragEdge) {
			case 1: {//上
				deltaCol = 0;
				deltaRow = -1;
				row = startRow;
				col = view.columnAtX(event.getX());
				break;
			}
			case 2: {//右
				deltaCol = 1;
				deltaRow = 0;
				row = view.rowAtY(event.getY());
				col = endCol;
				break;
			}
			case 3: {//下
				deltaCol = 0;
				deltaRow = 1;
				row = endRow;
				col = view.columnAtX(event.getX());
				break;
			}
			case 4: {//左
				deltaCol = -1;
				deltaRow = 0;
				row = view.rowAtY(event.getY());
				col = startCol;
				break;
			}
			default: {
				return;
			}
		}

		// ctrl+左右键 逻辑
		SheetModel model = view.getSheetModel();

		// Stays null until the first visible cell sets the kind of run being followed.
		Boolean isEmpty = null; // emptiness of the first visible cell passed
		if (deltaCol == 0) {
			int last = row;
			while (row + deltaRow >= 0 && row + deltaRow <= 1048575) {
				row += deltaRow;
				if (model.isRowHidden(row)) {
					continue; // hidden rows are skipped
				}

				if (isEmpty == null) {
					isEmpty = model.getCell(row, col) == null;
					last = row;
					continue;
				}
				// Stops at the first cell whose emptiness differs, so last is the final cell of
				// the run. Going down from row 3 with rows 4..7 filled and row 8 empty ends on row
				// 7.
				if (model.getCell(row, col) == null != isEmpty.booleanValue()) {
					break;
				}
				last = row;
			}
			row = last;

			// Running through empty cells to the last row means there is no data that way.
			if (row == 1048575 && isEmpty != null && isEmpty) //no data!
			{
				return;
			}
		} else {
			int last = col;
			while (col + deltaCol >= 0 && col + deltaCol <= 16383) {
				col += deltaCol;
				if (model.isColumnHidden(col)) {
					continue; // hidden columns are skipped
				}
				if (isEmpty == null) {
					isEmpty = model.getCell(row, col) == null;
					last = col;
					continue;
				}
				if (model.getCell(row, col) == null != isEmpty.booleanValue()) {
					break;
				}
				last = col;
			}
			col = last;

			if (col == 16383 && isEmpty != null && isEmpty) //no data!
			{
				return;
			}
		}

		// Shift moves only the double-clicked edge; otherwise the selection collapses to the found
		// cell.
		if (event.isShiftDown()) //extend selection
		{
			switch (dragEdge) {
				case 1: {//上
					startRow = row;
					break;
				}
				case 2: {//右
					endCol = col;
					break;
				}
				case 3: {//下
					endRow = row;
					break;
				}
				case 4: {//左
					startCol = col;
					break;
				}
				default: {
					return;
				}
			}

			moveDoorTo(new CellRange(startRow, startCol, endRow, endCol), anchorX, anchorY);
		} else {
			selectAt(row, col);
			view.setActiveCell(-1, row, col);
		}
	}

	private void updateHoverCursor(MouseEvent event, int x, int y) {
		if ((event.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
			return;
		}
		Point hit3 = CellUtil.getHitPoint(view, x, y);

		// The handle hover state is frozen while dragging.
		if(!dragging){
			overHandle = hitTestInner(hit3.x, hit3.y);
		}

		Cursor hoverCursor = overHandle ? dragCursor : defaultCursor;
		view.setCursor(hoverCursor);
	}

	public void updateDragFeedback(SheetView sheet)
	{
		int fromRow = CellDragController.dropRow;
		int fromCol = CellDragController.dropCol;
		// No feedback while the drop is still at the origin, unless flag 2 is set.
		if (fromRow == baseRow && fromCol == baseCol && (getFlags() & 2) == 0) {
			return;
		}
		int mode2 = mode;
		int toRow = fromRow;
		int toCol = fromCol;
		if (sheet != null) {
			toRow += rowSpan;
			toCol += colSpan;
			if (!inDrag && insertMode) {
				// 0x400, set in computeDropPosition, picks 256 over 512.
				mode2 |= (flags & 0x400) != 0 ? 256 : 512;
			}
		}
		updateDragBounds(mode2 | 0x20, fromRow, fromCol, toRow, toCol);
	}

	public long computeDropPosition(SheetView sheet, Point anchor, int options) {
		long cellHit = CellUtil.computeHitPosition(view, anchor.x, anchor.y,
				(sheet == view && (view.getSplitState() & 3) != 0) ? 1
						: 0);
		int row = (int) (cellHit >> 32);
		int col = (char) (int) cellHit;
		// Flags sit above the 16 column bits; bits 6-7 of them give the mode.
		int hitFlags = (int) cellHit >> 16;
		int cellMode = CellDragController.mode = hitFlags >> 6 & 3;
		if ((options & 1) != 0) {
			view.setActiveCell(cellMode, row, col);
		}
		int rows = 0;
		int cols = 0;
		boolean insertDrop = false;
		if (sheet != null && (options & 2) != 0) {
			rows = rowSpan;
			cols = colSpan;
			if (!inDrag && insertMode) {
				insertDrop = true;
				flags &= ~0x400;
				// A row span of 1048575 means whole columns are dragged, so the insert goes to row
				// 0. Flag 0x400 records the column-wise insert that updateDragFeedback reads.
				if (rows == 1048575) {
					row = 0;
					if ((hitFlags & 0x100) != 0) {
						col++;
					}
					flags |= 0x400;
				} else if (cols == 16383) {
					col = 0;
					if ((hitFlags & 0x200) != 0) {
						row++;
					}
				} else if ((hitFlags & 0x800) != 0) {
					row -= grabRowOffset;
					flags |= 0x400;
				} else {
					col -= grabColOffset;
				}
			} else {
				row -= grabRowOffset;
				col -= grabColOffset;
			}
		}
		// Clamp so the whole dropped block stays inside rows 0..1048575 and columns 0..16383. With
		// 3 extra rows, a hit on row 1048574 becomes 1048572.
		if (row < 0) {
			row = 0;
		} else if (row > 1048575 - rows) {
			row = 1048575 - rows;
		}
		if (col < 0) {
			col = 0;
		} else if (col > 16383 - cols) {
			col = 16383 - cols;
		}
		dropRow = row;
		dropCol = col;

		// Flag 8 marks an insert drop that checkDropTarget rejects; any other drop clears it.
		flags = insertDrop && !checkDropTarget(sheet, null) ? (flags | 8) : (flags & ~8);

		// Repacks the row, the flags and the column. With option 2 the mask -1025 drops 0x400,
		// otherwise -2049 drops 0x800.
		return (long) row << 32
				| ((hitFlags & ((options & 2) != 0 ? -1025 : -2049)) << 16 | col);
	}

	public void resetState(Point anchor) {
		labelBounds.setBounds(0, 0, 0, HEADER_HEIGHT);
		moving = false;
		overHandle = false;
		inDrag = false;
		dragging = false;
		dragRanges = null;
		label = null;
		view.setCursor(hitTest(anchor.x, anchor.y) ? chooseCursor(false, 0, false) : arrowCursor);
		int splits = view.getSplitState();
		// Any row or column split. The pane is read from the same two bits that give the mode in
		// computeDropPosition.
		if ((splits & 0xc) != 0 || (splits & 4) != 0 || (splits & 8) != 0) {
			long cellHit = CellUtil.computeHitPosition(view, anchor.x, anchor.y, 0);
			view.setActivePane((int) cellHit >> 22 & 3);
		}
		view.getMainControl().showStatus(view.getSheetModel(), "\u5c31\u7eea");
	}

	public Cursor chooseCursor(boolean rightDrag, int modifiers, boolean showStatus) {
		// Side effect: the shift and ctrl state is stored for later drags.
		insertMode = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
		copyMode = (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
		if (showStatus) {
			view.getMainControl().showStatus(view.getSheetModel(),
					rightDrag ? "\u62d6\u52a8\u5355\u5143\u683c\uff0c\u677e\u5f00\u9f20\u6807\u5f39\u51fa\u7c98\u8d34\u9009\u9879"
							: copyMode ? insertMode ? "\u62d6\u52a8\u9f20\u6807\u53ef\u4ee5\u590d\u5236\u548c\u63d2\u5165\u5355\u5143\u683c\u5185\u5bb9"
							: "\u62d6\u52a8\u9f20\u6807\u590d\u5236\u5355\u5143\u683c\u5185\u5bb9"
							: insertMode ? "\u62d6\u52a8\u9f20\u6807\u53ef\u4ee5\u526a\u5207\u548c\u63d2\u5165\u5355\u5143\u683c\u5185\u5bb9"
							: "\u62d6\u52a8\u9f20\u6807\u53ef\u79fb\u52a8\u5355\u5143\u683c\u5185\u5bb9");

		}
		// The copy cursor is shown only for a left-button drag with ctrl.
		Cursor cursor = (!rightDrag && copyMode) ? CellUtil.copyCursor : defaultCursor;
		return cursor;
	}


	public void handleKeyEvent(KeyEvent event)
	{
		SplitterBar left;
		SplitterBar right;
		int modifiers;
		int x;
		if (event.getID() == KeyEvent.KEY_TYPED)
		{
			return;
		}

		Point point = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(point, view);
		// In right-to-left views x is mirrored to match the hit tests.
		x = view.isRightToLeft() ? (view.getWidth() - point.x) : point.x;
		left = view.getHorizontalSplitter();
		right = view.getVerticalSplitter();
		// Key events over either splitter bar are ignored.
		if (left != null && left.contains(x, point.y)) {
			return;
		}

		if (right != null && right.contains(x, point.y)) {
			return;
		}

		if ((event.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0)
		{
			hitTest(x, point.y);
		}

		if (dragEdge <= 0) {
			return;
		}
		modifiers = event.getModifiersEx();
		if (overHandle) {
			updateCursorAndStatus(modifiers);
			int pane = CellUtil.getHitArea(view, false, x, point.y);
			updateTip(pane);
			repaintDragArea(pane);
		} else if (event.getKeyCode() != KeyEvent.VK_ESCAPE && moving) {
			boolean rightDrag = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
			boolean showStatus = (modifiers & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0;
			view.setCursor(chooseCursor(rightDrag, modifiers, showStatus));
		}
	}

}
