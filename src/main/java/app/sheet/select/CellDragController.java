/*
 * Controls the cell selection of one SheetView and the drags that start from its frame. A hit test
 * stores the grabbed edge or corner in dragEdge, and mouse events flow from handleMouse through
 * press, drag and release, while key events only refresh the cursor, tip and status text. A drag
 * either reshapes or fills the selected range (rangeMode, finished by commitDrag through
 * AutoFillTool or RangeFiller) or tracks a move, copy or insert whose drop position
 * computeDropPosition records and applyFillOperation carries out. Every selection change goes
 * through SelectionModel, after which loadModel or loadState rebuilds the pixel rectangles
 * (boundsRects, grabRects, areaRects) that the paint methods draw. Keyboard navigation moves the
 * anchor held in anchorX and anchorY, grows ranges over merged cells and steps past hidden,
 * zero-size or form-locked cells.
 */
package app.sheet.select;

import app.autofill.AutoFillTool;
import app.clip.paste.CellDrag;
import app.clip.paste.CellDragHelper;
import app.clip.paste.CellPaste;
import app.clip.paste.CellPasteHelper;
import app.clip.paste.DropHandler;
import app.clip.paste.PasteHandler;
import app.clip.paste.PasteHelper2;
import app.command.BorderCommand;
import app.commands.RefreshHelper;
import app.doc.model.PaintOverlay;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.persist.ShareMessages;
import app.print.action.FillResultHandler;
import app.sheet.control.keys.KeyState;
import app.sheet.data.series.RangeFiller;
import app.sheet.edit.cursor.ActiveCell;
import app.sheet.edit.text.RangeTextUtil;
import app.sheet.guides.SplitterBar;
import app.sheet.layout.AddressFormatter;
import app.sheet.layout.CellUtil;
import app.sheet.layout.ProtectUtil;
import app.sheet.ui.mark.Marquee;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.commonkit.font.FontFactory;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.undo.ChangeList;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.sheet.layout.CellArrayUtil;
import emo.system.AppContext;
import emo.system.ContextMenu;
import emo.system.ImageResources;
import emo.system.MessageBox;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.SwingUtilities;

/**
 * Reads cell bounds from view when normalizeRects looks for the rectangle holding a cell.
 *
 * Drives cell selection on a SheetView: single cells, rectangular ranges grown to cover merged
 * ranges, whole rows or columns, and keyboard moves. Rows run 0..1048575 and columns 0..16383
 * throughout.
 *
 * Drives dragging of a cell selection: doors[0] is the source range, activeTarget is the range
 * being dragged to, bounds2 is the outline and bounds3 the size tip. The drop fields (anchorCol2,
 * baseCol, deltaCol and their row twins) are static, so applyFillOperation and checkDropTarget
 * read whatever the last drag left, whichever instance set it.
 *
 * Controls tracking and painting of cell drag operations.
 */
public class CellDragController implements Disposable, PaintOverlay
{
	private static final int DEFAULT_MODE       = 0x01;

	/**
	 * Height given to the size tip bounds3 whenever it is reset; paintTip and positionTip draw and
	 * place the tip with a literal 16, so the two agree only while this stays 16.
	 */
	private static final int HEADER_HEIGHT = 16;
	/**
	 * The 3-pixel stroke paintHandle uses for the drop outline; paintHandle puts thinStroke back
	 * afterwards so later painting on the same Graphics keeps a 1-pixel line.
	 */
	private static BasicStroke thickStroke = new BasicStroke(3.0F);
	private static BasicStroke thinStroke = new BasicStroke(1.0F);
	private SheetView view;
	/**
	 * Bounds of the size tip beside the drop outline; width 0 means no tip, and an x of -1 makes
	 * paintTip draw nothing.
	 */
	private Rectangle bounds3 = new Rectangle(0, 0, 0, HEADER_HEIGHT);
	/**
	 * True from a press that starts a drag until release; while set, handleMousePress ignores new
	 * presses, handleDoubleClick does nothing and updateHoverCursor keeps the previous handle
	 * result.
	 */
	private boolean dragging;
	/**
	 * Pointer position from the previous trackDrag call, cleared on release; detectEdge compares
	 * the new position with it to ignore moves back toward the range.
	 */
	private Point anchorPoint;
	/**
	 * Pane bits of the last drop hit, written by computeDropPosition from bits 6 and 7 of the hit
	 * flags and ORed into the outline flags by updateDragFeedback.
	 */
	private static int mode;
	/**
	 * Top-left cell of the current drop target, clamped by computeDropPosition so that a block
	 * rowSpan by colSpan in size still fits on the sheet.
	 */
	private static int dropRow;
	private static int dropCol;
	/**
	 * Offset of the pressed cell from the source range's top-left, limited to 0..rowSpan and
	 * 0..colSpan, so the grabbed cell stays under the pointer while a block is moved.
	 */
	private static int grabRowOffset;
	private static int grabColOffset;
	/**
	 * Top-left cell of the source range at press; checkDropTarget, updateDragFeedback and
	 * applyFillOperation compare the drop position with it.
	 */
	private static int baseRow;
	private static int baseCol;
	/**
	 * End minus start of the source range, so a 3-row range gives rowSpan 2; 1048575 means the
	 * block spans every row.
	 */
	private static int rowSpan;
	private static int colSpan;
	private boolean moving;
	/**
	 * True while the pointer sits on the top-left or bottom-right handle, as hitTestInner last
	 * reported; handleKeyEvent then refreshes the fill cursor and tip.
	 */
	private boolean overHandle;
	/**
	 * Set by chooseCursor from the Ctrl modifier; together with insertMode it picks the operation
	 * in applyFillOperation.
	 */
	private boolean copyMode;
	/**
	 * Set by chooseCursor from the Shift modifier; when true and inDrag is false, drops become
	 * insertions and the outline shrinks to a thin bar.
	 */
	private boolean insertMode;
	private boolean visible;
	/**
	 * Read through isReadOnly, by updateCursorAndStatus and by the insert logic of
	 * updateDragFeedback and computeDropPosition; resetState clears it.
	 */
	private boolean inDrag;
	/**
	 * Copy of doors[0] taken at press; adjustRangeToAnchor keeps the edge opposite the dragged one
	 * fixed on this range.
	 */
	private CellRange anchorRange;
	/**
	 * Range the current drag covers; trackDrag rebuilds it on every move, and commitDrag fills and
	 * selects it.
	 */
	private CellRange activeTarget;
	/**
	 * Selected ranges as last loaded from selectionModel; doors[0] is the drag source, so the
	 * press, release and commit code needs at least one entry.
	 */
	private CellRange[] doors;
	private DragHelper dragHelper;
	private Rectangle[] handleRects;
	private Rectangle frameRect;
	private Rectangle[] outlineRects;
	private Rectangle clipRect;
	private Rectangle[] paneRects;
	private Rectangle tipRect;
	private Vector dragRanges;
	/**
	 * Text of the size tip; paintHandles paints the tip only while it is non-null.
	 */
	private String label;
	private int[] paneOffsets;
	// the anchor cursor
	private int anchorX;
	/**
	 * Paired with anchorX: anchorX holds the active cell's row and anchorY its column, as
	 * applySelection assigns them; -1 in both means no anchor yet, which extendToWithMode and
	 * extendWholeRowOrColumn test for.
	 */
	private int anchorY;
	private int selectedIndex;
	/**
	 * Reset to -1 at every press and release.
	 */
	private int lastRow;
	private int lastCol;
	private int labelWidth;
	/**
	 * Sheet extent in pixels captured at press by computeFullWidth and computeFullHeight;
	 * handleMouseDrag ignores drag points beyond it.
	 */
	private int fullWidth;
	private int fullHeight;
	/**
	 * Pane under the pointer at press; handleMouseDrag uses it to decide whether a move has
	 * crossed a split bar.
	 */
	private int pressPane;
	private int startX;
	private int startY;
	private int lastX;
	private int lastY;
	private static final int HANDLE_SIZE = 4;

	/**
	 * Cursor shown over the selection away from the handles; a headless run gets the platform
	 * default because no custom cursor can be built there.
	 */
	private static Cursor defaultCursor = AppContext.isHeadless ? Cursor.getDefaultCursor() : Toolkit.getDefaultToolkit().createCustomCursor(ImageResources.getImage(1410), CellUtil.hotSpot, "default");
	/**
	 * True while a fill-handle drag ends inside the source range, as clampDragToSource decides;
	 * paintHandle then highlights the part being removed and the status text changes.
	 */
	private boolean disposed;
	/**
	 * While true, double clicks on the frame are ignored.
	 */
	private boolean extendMode;
	/**
	 * Handle last hit: 1 top edge, 2 right, 3 bottom, 4 left, 5 top-left corner, 6 bottom-right
	 * corner, 0 none. Press, drag, double-click and paint code all branch on it.
	 */
	private byte dragEdge;
	/**
	 * Controller state bits: 1 enables selection handling (see getFlags), 2 means a drop tip is
	 * shown, 4 suppresses the overlay, 8 marks an insert drop with no valid target and hides the
	 * outline, 256 and 512 draw the outline as a thin vertical or horizontal insert bar, and 1024
	 * picks the vertical-bar insert variant.
	 */
	private int flags;
	private static Cursor controlDragCursor;//ctrl拖动光标
	private static Cursor insertCursor;//shift拖动光标
	private static Cursor dragCursor;//拖动光标

	private static Font font;
	/**
	 * Builds the three drag cursors once when the class loads; headless runs fall back to the
	 * default cursor so loading never needs a display.
	 */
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

	/**
	 * Starts with no ranges and no anchor (-1, -1); the rectangle arrays stay empty until a
	 * selection is loaded through loadModel.
	 */
	public CellDragController(SheetView view) {
		this.view = view;
		selectionModel = new SelectionModel();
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

	/**
	 * Rebuilds the view's layout bounds first so every hit test sees current geometry. Returns
	 * false only when selection handling is off, letting another handler take the event; every
	 * other event is reported as consumed.
	 */
	public boolean handleMouse(MouseEvent event, int x, int y) {
		view.buildBounds();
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

	/**
	 * Turns the pointer into a target row and column for the grabbed handle, corrects them when
	 * the drag crosses a split bar, and passes them to trackDrag through hitTestHandle. Busy or
	 * protected views and points past the extent recorded at press are ignored.
	 */
	private void handleMouseDrag(MouseEvent event, int x, int y) {
		if (view.getMainControl().isBusy() || view.isProtected()) {
			return;
		}
		// The hit point is in sheet pixels, the same space as fullWidth and fullHeight.
		Point hit = CellUtil.getHitPoint(view, x, y);
		if (fullWidth <= hit.x || fullHeight <= hit.y) {
			return;
		}

		// Pane under the pointer; it may be replaced below when the drag crosses a split bar.
		int pane = CellUtil.getHitArea(view, false, x, y);

		int mx;
		int my;

		// edges 1/3 move rows only, edges 2/4 columns only, 5/6 both
		if (dragEdge == 1 || dragEdge == 3) {

			my = view.rowInPane(pane, y, true);
			// -50 marks the axis this edge does not move; trackDrag copies it into dragRow or
			// dragCol only when detectEdge reports movement on that axis, and commitDrag,
			// splitDoor and paintHandle test for it.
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

		// Bit 8 of the split state marks a column split and bit 4 a row split, as the two blocks
		// below read them.
		int splits = view.getSplitState();

		// 如果在拆分状态下，根据拖动结果，计算锁定状态应该是哪些，锁定移动的临界点
		if (mx >= 0 && (splits & 8) != 0) {
			// Pressed in a right-hand pane: lock bit 64 records that the pointer stayed right of
			// the bar. Once that lock is set and the pointer crosses left, the point is re-read in
			// the matching left pane and the column is held at no less than the split column.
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

		// Same handling for a row split, with lock bit 128 and the top panes.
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

	/**
	 * Ends a press. anchorPoint and dragging are cleared before the busy check so the next press
	 * is never blocked. In fill-handle mode the drag is committed when the target differs from the
	 * source; otherwise only the outline is cleared.
	 */
	private void handleMouseRelease(MouseEvent event, int x, int y) {
		anchorPoint = null;
		dragging = false;
		if (view.getMainControl().isBusy() || view.isProtected()) {
			return;
		}
		// -65 and -129 are the complements of 64 and 128, the split lock bits handleMouseDrag
		// sets.
		view.setLockFlag(-65);
		view.setLockFlag(-129);
		lastRow = -1;
		lastCol = -1;
		dragging = false;
		// a drag of the fill handle (setDragging on) fills the block it covers
		if (rangeMode) {
			rangeMode = false;
			if (!activeTarget.isSame(doors[0])) {
				commitDrag(event, 0, false);
			} else {
				clearDrag();
			}
		} else {
			view.selectionPainter.setActive(false);
		}
	}

	/**
	 * Leaving the view with a button held keeps the drag state so the drag can continue outside;
	 * otherwise the cursor and the modifier-driven modes are reset.
	 */
	private void handleMouseExit(MouseEvent event) {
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

	/**
	 * Starts tracking a drag of doors[0]: activeTarget and anchorRange both copy it, and the
	 * static base, drop, span and grab fields are recorded for computeDropPosition and
	 * applyFillOperation.
	 */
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

		// The hit value packs the row in the high 32 bits and the column in the low 16 bits, hence
		// the shift and the char cast below.
		long packed = CellUtil.computeHitPosition(view, x, y, 0);
		int hitRow = (int) (packed >> 32);
		char hitCol = (char) (int) packed;
		rowSpan = endRow - row;
		colSpan = endCol - col;

		baseRow = row;
		dropRow = row;
		baseCol = col;
		dropCol = col;

		// Example: source rows 5..9 with the press on row 12 gives min(12, 9) - 5 = 4; a press on
		// row 3 gives 0.
		grabRowOffset = hitRow <= row ? 0 : ((hitRow > endRow ? endRow : hitRow)
				- row);
		grabColOffset = hitCol <= col ? 0 : ((hitCol > endCol ? endCol : (int) hitCol) - col);

		pressPane = CellUtil.getHitArea(view, false, x, y);
		lastRow = -1;
		lastCol = -1;
		// These extents bound every later drag point in handleMouseDrag.
		fullWidth = computeFullWidth();
		fullHeight = computeFullHeight();
		dragging = true;
	}

	/**
	 * Acts only on a real double click that is not a popup trigger, and only when nothing is busy
	 * or being dragged; edge 5 does nothing.
	 */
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
			case 6: // fill handle (the lower-right corner, as hitTest names it): auto-fill downward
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
		// An empty column span (startCol greater than endCol) checks nothing and returns true.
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
		// Grows the block downward and fills it with AutoFillTool. Nothing happens on the last
		// sheet row, for an all-empty selection, or when no growth is found.
		int endRow = doors[0].getEndRow();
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
		// If the row under the selection is empty, the extent comes from the nearest visible
		// neighbour column with data in the first selected row, left first, then right.
		boolean nextRowEmpty = isRowUniform(model, endRow + 1, startCol, endCol, true);
		if (nextRowEmpty) //if the next row is empty, follow the data of a neighbouring column.
		{
			// columnToCheck stays -1 when neither neighbour has data in startRow, and then nothing
			// is filled.
			int columnToCheck = -1;
			int colIx = startCol - 1;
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
			for (int i = startRow + 1; i <= endRow; i++) {
				if (model.getCell(i, columnToCheck) == null) {
					return; //neighbouring column has gaps, give up.
				}

			}

			// Example: A1:A2 selected with data, column B filled from row 0 to row 9 and A3
			// downward empty: there is no left neighbour, B is chosen, and targetRow climbs from 1
			// to 9, so A1:A10 is filled.
			for (; ((targetRow + 1) <= 1048575 && model.getCell(targetRow + 1, columnToCheck) != null && isRowUniform(model, targetRow + 1, startCol, endCol, true)); targetRow++); // last row whose neighbour has data and which is still empty
		} else {
			// Otherwise the block grows through every following row whose selected columns are all
			// filled.
			for (; ((targetRow + 1) <= 1048575 && isRowUniform(model, targetRow + 1, startCol, endCol, false)); targetRow++); // last row that is completely filled
		}

		if (targetRow == endRow) {
			return;
		}

		activeTarget.set(startRow, startCol, targetRow, endCol);
		// fillRange returns 0 when nothing was filled; only a successful fill moves the selection
		// onto the filled block, keeping the anchor.
		if (AutoFillTool.fillRange(view.getSheetData(), activeTarget, 0) != 0) {
			moveDoorTo(activeTarget, anchorX, anchorY);
		}
	}

	/**
	 * double click on an edge - jump to the edge of the data in that direction.
	 */
	private void expandToBoundary(MouseEvent event) {
		// Jumps from the double-clicked edge to the end of a data run: the scan runs along the
		// column or row under the pointer, skips hidden rows or columns, takes the emptiness of
		// the first visible cell passed, and stops at the last cell with that same emptiness.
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

		Boolean isEmpty = null; // emptiness of the first visible cell passed
		if (deltaCol == 0) {
			// Example for the bottom edge at row 4: rows 5..7 filled and row 8 empty set isEmpty
			// false at row 5, keep last at 7 and break at row 8, so the result is row 7. If every
			// following row is hidden, row stays where it started.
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
				if (model.getCell(row, col) == null != isEmpty.booleanValue()) {
					break;
				}
				last = row;
			}
			row = last;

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

		if (event.isShiftDown()) //extend selection
		{
			// With Shift only the double-clicked edge moves to the found row or column; the anchor
			// stays.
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
			// Without Shift the selection collapses to the found cell, which also becomes the
			// view's active cell.
			selectAt(row, col);
			view.setActiveCell(-1, row, col);
		}
	}

	/**
	 * Shows the drag cursor over a handle and the selection cursor elsewhere. Ignored while a
	 * button is held so a running drag keeps its cursor.
	 */
	private void updateHoverCursor(MouseEvent event, int x, int y) {
		if ((event.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
			return;
		}
		Point hit = CellUtil.getHitPoint(view, x, y);

		if(!dragging){
			overHandle = hitTestInner(hit.x, hit.y);
		}

		Cursor hoverCursor = overHandle ? dragCursor : defaultCursor;
		view.setCursor(hoverCursor);
	}

	/**
	 * Moves the drop outline to the static drop position. Nothing is redrawn while the drop still
	 * sits on the source and no tip is shown.
	 */
	public void updateDragFeedback(SheetView sheet)
	{
		int fromRow = CellDragController.dropRow;
		int fromCol = CellDragController.dropCol;
		if (fromRow == baseRow && fromCol == baseCol && (getFlags() & 2) == 0) {
			return;
		}
		int mode2 = mode;
		int toRow = fromRow;
		int toCol = fromCol;
		// With a sheet the outline covers the whole block; without one it shrinks to the top-left
		// cell. In insert mode bit 256 or 512 turns it into a thin bar, chosen by flag 1024.
		if (sheet != null) {
			toRow += rowSpan;
			toCol += colSpan;
			if (!inDrag && insertMode) {
				mode2 |= (flags & 0x400) != 0 ? 256 : 512;
			}
		}
		// 0x20 asks updateDragBounds to refresh the tip text as well.
		updateDragBounds(mode2 | 0x20, fromRow, fromCol, toRow, toCol);
	}

	/**
	 * Converts a pointer point into the top-left cell of the drop block and stores it in dropRow
	 * and dropCol. Option bit 1 also moves the active cell; option bit 2 applies the block size
	 * and grab offset, or the insert rules.
	 */
	public long computeDropPosition(SheetView sheet, Point anchor, int options) {
		long cellHit = CellUtil.computeHitPosition(view, anchor.x, anchor.y,
				(sheet == view && (view.getSplitState() & 3) != 0) ? 1
						: 0);
		int row = (int) (cellHit >> 32);
		int col = (char) (int) cellHit;
		// hitFlags are bits 16 and up of the low 32 bits; bits 6 and 7 of them give the pane.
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
			// Insert drops align differently: a whole-column block snaps to row 0 and may step one
			// column right, a whole-row block snaps to column 0 and may step one row down, and
			// otherwise hit flag 0x800 decides whether the grab offset applies to rows or to
			// columns. Flag 1024 records the choice for painting and for the operation.
			if (!inDrag && insertMode) {
				insertDrop = true;
				flags &= ~0x400;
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
		// Clamping keeps the block on the sheet: with rowSpan 4 a hit at row 1048574 becomes
		// 1048571, so the block's last row is 1048575.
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

		// Flag 8 marks an insert drop that checkDropTarget rejects; applyFillOperation then
		// cancels and paintHandles hides the outline.
		flags = insertDrop && !checkDropTarget(sheet, null) ? (flags | 8) : (flags & ~8);

		// Returns the adjusted row and column packed like the hit value; -1025 and -2049 are the
		// complements of 0x400 and 0x800, so option bit 2 decides which of those hit bits is
		// dropped.
		return (long) row << 32
				| ((hitFlags & ((options & 2) != 0 ? -1025 : -2049)) << 16 | col);
	}

	/**
	 * Leaves drag tracking after a drop or a popup: the tip and modes are cleared, the cursor
	 * comes from a fresh hit test, a split view activates the pane under the point, and the status
	 * bar gets a fixed text.
	 */
	public void resetState(Point anchor) {
		bounds3.setBounds(0, 0, 0, HEADER_HEIGHT);
		moving = false;
		overHandle = false;
		inDrag = false;
		dragging = false;
		dragRanges = null;
		label = null;
		view.setCursor(hitTest(anchor.x, anchor.y) ? chooseCursor(false, 0, false) : arrowCursor);
		int splits = view.getSplitState();
		if ((splits & 0xc) != 0 || (splits & 4) != 0 || (splits & 8) != 0) {
			long cellHit = CellUtil.computeHitPosition(view, anchor.x, anchor.y, 0);
			// Bits 22 and 23 of the low word hold the pane, the same bits computeDropPosition
			// reads as the mode.
			view.setActivePane((int) cellHit >> 22 & 3);
		}
		view.getMainControl().showStatus(view.getSheetModel(), "\u5c31\u7eea");
	}

	/**
	 * Updates insertMode and copyMode from the modifiers as a side effect, so every call changes
	 * later drop behaviour. Returns the copy cursor only for a left-button drag with Ctrl; the
	 * status text, when requested, is one of five chosen by the same modifiers.
	 */
	public Cursor chooseCursor(boolean rightDrag, int modifiers, boolean showStatus) {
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
		return (!rightDrag && copyMode) ? CellUtil.copyCursor : defaultCursor;
	}


	/**
	 * Refreshes the drag cursor and tip when a modifier key changes while the pointer rests on the
	 * selection, since no mouse event arrives then. The pointer position is read from the screen
	 * and mirrored for right-to-left views.
	 */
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
		x = view.isRightToLeft() ? (view.getWidth() - point.x) : point.x;
		left = view.getHorizontalSplitter();
		right = view.getVerticalSplitter();
		// Keys pressed while the pointer is over a split bar are left to the splitter.
		if (left != null && left.contains(x, point.y)) {
			return;
		}

		if (right != null && right.contains(x, point.y)) {
			return;
		}

		// With no button held the handle under the pointer is recomputed, which updates dragEdge.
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
			// Tip text and outline area are refreshed for the pane under the pointer.
			int pane = CellUtil.getHitArea(view, false, x, point.y);
			updateLabel(pane);
			repaintDragArea(pane);
		} else if (event.getKeyCode() != KeyEvent.VK_ESCAPE && moving) {
			boolean rightDrag = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
			boolean showStatus = (modifiers & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0;
			view.setCursor(chooseCursor(rightDrag, modifiers, showStatus));
		}
	}

    /**
     * Owned by this controller: dispose releases it, and every selection change goes through it
     * before loadModel or loadState copies its state back.
     */
    private SelectionModel selectionModel;
    private boolean active;
    private static Cursor arrowCursor = CellUtil.defaultCursor;
    // content bounds as left, top, right, bottom
    // visible area: left, top, right, bottom
    private int[] columnWidths;
    /**
     * Drop or fill outline in view pixels; width 0 means none, which paintHandle and clearDrag
     * check.
     */
    private Rectangle bounds2 = new Rectangle();
    /**
     * Paint rectangles built by computeRects; for a single range [0] is the frame and the later
     * entries are highlight pieces around the active cell. hitTest and hitTestInner read [0].
     */
    private Rectangle[] grabRects;
    /**
     * Plain range rectangles copied from the model by loadModel and rebuilt in place by
     * recalcRects; loadState and recalcRects derive grabRects from them.
     */
    private Rectangle[] boundsRects;
    /**
     * Bands of the sheet outside the selection, from getNonpositiveRects; fillOutline shades them.
     */
    private Rectangle[] areaRects;
    /**
     * Result of the last corner hit test, exposed through isVisible.
     */
    private boolean dirty2;
    private Rectangle bounds;

    /**
     * Needs exactly one range. Corner handles are tried first, then 6-pixel bands around the frame
     * grown by 3 pixels, top, left, bottom and right in that order, so the first match wins where
     * bands overlap.
     */
    public boolean hitTest(int x, int y) {
        if (this.doors.length != 1) {
            this.dragEdge = 0;
            return false;
        }
        Point point = CellUtil.getHitPoint(this.view, x, y);
        int hitX = point.x;
        int hitY = point.y;
        this.dirty2 = this.hitTestInner(hitX, hitY);
        if (this.dirty2) {
            return true;
        }
        Rectangle rectangle = new Rectangle(this.grabRects[0]);
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        // Example: frame 100,50 size 80x20 grows to 97,47 size 86x26, and the top band covers x
        // 95..185 and y 38..54.
        if (hitX >= rectangle.x - 2 && hitX <= rectangle.x + rectangle.width + 2 && hitY >= rectangle.y - 3 - 6 && hitY <= rectangle.y + 1 + 6) {
            this.dragEdge = 1;
            return true;
        }
        if (hitX >= rectangle.x - 2 - 6 && hitX <= rectangle.x + 1 + 6 && hitY >= rectangle.y - 1 && hitY <= rectangle.y + rectangle.height + 2) {
            this.dragEdge = 4;
            return true;
        }
        if (hitX >= rectangle.x - 1 && hitX <= rectangle.x + rectangle.width + 2 && hitY >= rectangle.y + rectangle.height - 2 - 6 && hitY <= rectangle.y + rectangle.height + 1 + 6) {
            this.dragEdge = 3;
            return true;
        }
        if (hitX >= rectangle.x + rectangle.width - 2 - 6 && hitX <= rectangle.x + rectangle.width + 1 + 6 && hitY >= rectangle.y - 1 && hitY <= rectangle.y + rectangle.height + 2) {
            this.dragEdge = 2;
            return true;
        }
        this.dragEdge = 0;
        return false;
    }

    // Tests the corner handles and the middle handles of whole-column or whole-row selections.
    private boolean hitTestInner(int x, int y) {
        // The top-left zone runs from 27 pixels before to 15 past the frame's top-left corner; the
        // bottom-right zone runs from 18 before to 27 past its bottom-right corner. Either sets
        // dragEdge 5 or 6.
        Rectangle rectangle = this.grabRects[0];
        int dx = x - rectangle.x;
        int dy = y - rectangle.y;
        if (dx >= -27 && dx <= 15 && dy >= -27 && dy <= 15) {
            this.dragEdge = 5;
            return true;
        }
        dx -= rectangle.width;
        dy -= rectangle.height;
        if (dx >= -18 && dx <= 27 && dy >= -18 && dy <= 27) {
            this.dragEdge = 6;
            return true;
        }
        CellRange cellRange = this.doors[0];
        if (cellRange.getStartRow() == 0 && cellRange.getEndRow() == 1048575) {
            // whole columns selected
            dx = rectangle.x;
            // dx and dy now hold absolute points: the frame's left edge at the vertical middle of
            // the content, where paintSingleHandles draws the round handle; an edge outside the
            // visible content gets no handle.
            dy = this.columnWidths[1] + (this.columnWidths[3] - this.columnWidths[1]) / 2;
            if (rectangle.x >= this.columnWidths[0] && rectangle.x <= this.columnWidths[2]
                    && x >= dx - 18 && x <= dx + 15 && y >= dy - 18 && y <= dy + 15) {
                this.dragEdge = 4;
                return true;
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[0] && rectangle.x + rectangle.width <= this.columnWidths[2]) {
                dx += rectangle.width;
                if (x >= dx - 18 && x <= dx + 15 && y >= dy - 18 && y <= dy + 15) {
                    this.dragEdge = 2;
                    return true;
                }
            }
        } else if (cellRange.getStartColumn() == 0 && cellRange.getEndColumn() == 16383) {
            // whole rows selected
            dx = this.columnWidths[0] + (this.columnWidths[2] - this.columnWidths[0]) / 2;
            dy = rectangle.y;
            // For whole rows the handles sit at the horizontal middle of the content, on the top
            // and bottom edges.
            if (rectangle.y >= this.columnWidths[1] && rectangle.y <= this.columnWidths[3]
                    && x >= dx - 18 && x <= dx + 15 && y >= dy - 18 && y <= dy + 15) {
                this.dragEdge = 1;
                return true;
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[1] && rectangle.y + rectangle.height <= this.columnWidths[3]) {
                dy += rectangle.height;
                if (x >= dx - 18 && x <= dx + 15 && y >= dy - 18 && y <= dy + 15) {
                    this.dragEdge = 3;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: x 40, y 20, width 600, height 400 stores 40, 20, 640, 420.
     */
    public void setContentBounds(int x, int y, int width, int height) {
        if (this.columnWidths == null) {
            this.columnWidths = new int[4];
        }
        this.columnWidths[0] = x;
        this.columnWidths[1] = y;
        this.columnWidths[2] = x + width;
        this.columnWidths[3] = y + height;
    }

    /**
     * With option 755 set the whole view is repainted; otherwise the union of the model's range
     * rectangles, plus 5 pixels on the right and bottom.
     */
    public void updateDirtyRegion() {
        if (this.view.getDocument().getOptions().isSet(755)) {
            this.view.repaint();
            return;
        }
        Rectangle[] rectangles = this.selectionModel.getRectangles();
        int[] union = new int[4];
        for (Rectangle rectangle : rectangles) {
            union = ValueUtil.union(rectangle.x, rectangle.y, rectangle.width, rectangle.height, union[0], union[1], union[2], union[3]);
        }
        this.view.repaintRegion(union[0], union[1], union[2] + 5, union[3] + 5);
    }

    /**
     * Paints the selection overlay in layers: range highlights and handles, the drop outline
     * unless flag 8 is set, and the size tip. The int is the width used for mirroring and the
     * boolean is handed unchanged to each painter.
     */
    public void paintHandles(Graphics graphics, int n, boolean bl) {
        // Bit 4 suppresses the overlay, and bit 1 or bit 2 must be set for anything to be drawn.
        if ((this.getFlags() & 4) != 0 || (this.getFlags() & 3) == 0) {
            return;
        }
        // Focus state of the view decides below whether the live selection or the drop outline
        // bounds2 gets the handles.
        this.active = this.view.getAppContext().getViewState().isActive();
        if (this.doors.length == 0) {
            return;
        }
        if ((this.getFlags() & 1) != 0) {
            if (this.doors.length > 1) {
                this.paintMultiSelection(graphics, n, bl);
            } else if (!this.active) {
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

    /**
     * Repaints the union of all range rectangles and the drop outline, padded 9 pixels on the top
     * and left and 7 on the right and bottom. Example: a single rectangle 100,50 size 80x20
     * repaints 91,41 size 96x36.
     */
    public void refreshBounds() {
        if (this.boundsRects == null || this.boundsRects.length == 0) {
            return;
        }
        if (this.view.getDocument().getOptions().isSet(755)) {
            this.view.repaint();
            return;
        }
        int n = this.boundsRects.length;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = -1;
        int maxY = -1;
        // the last pass (index -1) takes bounds2 into the union
        while (n-- >= 0) {
            int edge;
            Rectangle rectangle = n >= 0 ? this.boundsRects[n] : this.bounds2;
            if (rectangle == null) continue;
            if (minX > rectangle.x) {
                minX = rectangle.x;
            }
            if (minY > rectangle.y) {
                minY = rectangle.y;
            }
            if (maxX < (edge = rectangle.x + rectangle.width)) {
                maxX = edge;
            }
            if (maxY < (edge = rectangle.y + rectangle.height)) {
                maxY = edge;
            }
        }
        // If every rectangle was null, minX is still MAX_VALUE and nothing is repainted.
        if (minX != Integer.MAX_VALUE) {
            this.view.repaintPaneRegion(this.view.getActivePane(), minX - 9, minY - 9, maxX - minX + 16, maxY - minY + 16, (byte)3);
        }
    }

    /**
     * Several ranges get the shaded outside bands and a highlight for every rectangle, the first
     * included.
     */
    private void paintMultiSelection(Graphics graphics, int n, boolean bl) {
        this.fillOutline(graphics, n, bl);
        for (int i = this.grabRects.length - 1; i >= 0; --i) {
            if (this.grabRects[i] == null) continue;
            this.fillCellHighlight(this.grabRects[i], graphics, n, bl);
        }
    }

    /**
     * Draws the single-range frame and its handles. A pending copy from another sheet is cancelled
     * first, and nothing is painted in that call.
     */
    private void paintSingleHandles(Graphics graphics, CellRange cellRange, Rectangle rectangle, int n, boolean bl) {
        if (this.view.getPasteState().isPending() && this.view.getCopySource() != null
                && this.view.getSheet().getSheetId() != this.view.getCopySource().getSheetId()) {
            this.view.cancelCopy();
            return;
        }
        // The frame grows by 3 pixels on every side so its lines sit outside the cells.
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        // Highlights skip index 0, the frame, and cover only the pieces around the active cell.
        if (!this.dirty3) {
            for (int i = this.grabRects.length - 1; i > 0; --i) {
                if (this.grabRects[i] == null) continue;
                this.fillCellHighlight(this.grabRects[i], graphics, n, bl);
            }
            graphics.setColor(Color.black);
        } else {
            graphics.setColor(Color.orange);
        }
        int mid = 0;
        int edge = 0;
        // Whole columns: vertical bars on both edges, each broken by a 10-pixel circle at the
        // content's mid height, plus a bottom bar when the frame reaches past the content's
        // bottom.
        if (cellRange.getStartRow() == 0 && cellRange.getEndRow() == 1048575) {
            edge = rectangle.x;
            mid = this.columnWidths[1] + (this.columnWidths[3] - this.columnWidths[1]) / 2;
            if (rectangle.x >= this.columnWidths[0] - 5 && rectangle.x <= this.columnWidths[2] + 8 && !bl) {
                graphics.fillRect(rectangle.x - 2, this.columnWidths[1] - 1, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4 + 1);
                graphics.fillOval(edge - 6, mid - 5, 10, 10);
                graphics.fillRect(rectangle.x - 2, mid + 5, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4);
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[0] - 5 && rectangle.x + rectangle.width <= this.columnWidths[2] + 8) {
                edge += rectangle.width;
                if (!bl) {
                    graphics.fillRect(rectangle.x + rectangle.width - 2, this.columnWidths[1] - 1, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4 + 1);
                    graphics.fillOval(edge - 6, mid - 5, 10, 10);
                    graphics.fillRect(rectangle.x + rectangle.width - 2, mid + 5, 3, (this.columnWidths[3] - this.columnWidths[1]) / 2 - 4);
                }
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[3] + 8 && !bl) {
                graphics.fillRect(rectangle.x + 1, rectangle.y + rectangle.height - 2, rectangle.width - 3, 3);
            }
        } else if (cellRange.getStartColumn() == 0 && cellRange.getEndColumn() == 16383) {
            // Here mid is the x midpoint and edge the y coordinate, the reverse of the column case.
            mid = this.columnWidths[0] + (this.columnWidths[2] - this.columnWidths[0]) / 2;
            // Whole rows: horizontal bars on the top and bottom edges broken by a circle at the
            // content's mid width, plus a right bar when the frame reaches past the content's
            // right edge.
            edge = rectangle.y;
            if (rectangle.y >= this.columnWidths[1] - 5 && rectangle.y <= this.columnWidths[3] + 8 && !bl) {
                graphics.fillRect(this.columnWidths[0], rectangle.y - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 6 + 1, 3);
                graphics.fillOval(mid - 6, edge - 6, 10, 10);
                graphics.fillRect(mid + 4, rectangle.y - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 4, 3);
            }
            if (rectangle.x + rectangle.width >= this.columnWidths[2] + 8 && !bl) {
                graphics.fillRect(rectangle.x + rectangle.width - 2, rectangle.y + 1, 3, rectangle.height - 3);
            }
            if (rectangle.y + rectangle.height >= this.columnWidths[1] - 5 && rectangle.y + rectangle.height <= this.columnWidths[3] + 8) {
                edge += rectangle.height;
                if (!bl) {
                    graphics.fillRect(this.columnWidths[0], rectangle.y + rectangle.height - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 6 + 1, 3);
                    graphics.fillOval(mid - 6, edge - 6, 10, 10);
                    graphics.fillRect(mid + 4, rectangle.y + rectangle.height - 2, (this.columnWidths[2] - this.columnWidths[0]) / 2 - 4, 3);
                }
            }
        } else {
            int frameLeft = rectangle.x;
            int frameTop = rectangle.y;
            int leftLimit = this.columnWidths[0] - 5;
            int topLimit = this.columnWidths[1] - 5;
            int frameRight = frameLeft + rectangle.width;
            int frameBottom = frameTop + rectangle.height;
            int rightLimit = this.columnWidths[2] + 8;
            int bottomLimit = this.columnWidths[3] + 8;
            // Clamps the frame to the content bounds, widened by 5 on the top and left and 8 on
            // the bottom and right. Lines for off-screen cells then stay short. For example, with
            // left 0 and x -100, frameLeft becomes -5.
            if (frameLeft < leftLimit) {
                frameLeft = leftLimit;
            }
            if (frameTop < topLimit) {
                frameTop = topLimit;
            }
            if (frameRight > rightLimit) {
                frameRight = rightLimit;
            }
            if (frameBottom > bottomLimit) {
                frameBottom = bottomLimit;
            }
            int frameWidth = frameRight - frameLeft;
            int frameHeight = frameBottom - frameTop;
            // Each straight side is drawn only when it lies inside the content, so sides scrolled
            // out of view leave no line.
            if (rectangle.y >= this.columnWidths[1] && rectangle.y <= this.columnWidths[3] && !bl) {
                graphics.fillRect(frameLeft + 4, rectangle.y - 2, frameWidth - 3, 3);
            }
            if (rectangle.x >= this.columnWidths[0] && rectangle.x <= this.columnWidths[2] && !bl) {
                graphics.fillRect(rectangle.x - 2, frameTop + 4, 3, frameHeight - 6);
            }
            frameRight = rectangle.x + rectangle.width;
            frameBottom = rectangle.y + rectangle.height;
            if (frameRight >= this.columnWidths[0] && frameRight <= this.columnWidths[2] && !bl) {
                graphics.fillRect(frameRight - 2, frameTop + 1, 3, frameHeight - 6);
            }
            if (frameBottom >= this.columnWidths[1] && frameBottom <= this.columnWidths[3] && !bl) {
                graphics.fillRect(frameLeft - 2, frameBottom - 2, frameWidth - 3, 3);
            }
            // The top-left handle circle is drawn even when the boolean suppresses the sides.
            graphics.fillOval(rectangle.x - 6, frameTop - 6, 10, 10);
            if (!bl) {
                // frameRight and frameBottom were reset above, so this oval uses the unclamped bottom-right corner.
                graphics.fillOval(frameRight - 6, frameBottom - 6, 10, 10);
            }
        }
        graphics.setPaintMode();
    }


	/**
	 * Index into doors of the active range, copied from selectionModel by loadModel and loadState
	 * and reset by clearState.
	 */
	private int activeIndex;

	private boolean dirty;

	private boolean compact;

	private boolean cutMode;

	/**
	 * Row reached by the dragged edge: -1 when the drag moves columns, -50 for the axis
	 * handleMouseDrag marks as unused.
	 */
	private int dragRow;

	/**
	 * XOR-paints the outline of a selected range; whole-column and whole-row
	 * ranges get their own handles.
	 */
	private void drawHandles(Graphics g, CellRange doors, Rectangle bounds,
			int maxX, boolean reversed) {
		// XOR with white lets a second identical call erase these marks; reversed mirrors every x
		// around maxX.
		g.setColor(Color.black);
		g.setXORMode(Color.white);

		if ((doors.getStartRow() == 0) && (doors.getEndRow() == 1048575))
		{
			// A zero-width or zero-height bounds draws a single line instead of a frame.
			if ((bounds.width == 0) || (bounds.height == 0))
			{
				if ((bounds.width == 0)
						&& (bounds.x >= this.columnWidths[0])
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

				// A zero-height column frame draws only a bar along the top of the content.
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

				// A bottom bar appears only when the range reaches past the content's bottom.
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

				// A 5-pixel square marks the right end of the column frame at the content's top.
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
			// Whole rows mirror the whole-column case, using the content's left and right edges
			// for the horizontal bars.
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
			// Ordinary ranges: the outside bands are shaded first in paint mode, then XOR is set
			// again for the frame.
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
			// Nothing remains after clipping to the content: only the line that is still visible
			// is drawn, then the method ends.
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
			// Each side is drawn only when it lies within the content.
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
			// The right side is 5 pixels shorter when the bottom-right corner is visible, leaving
			// room for the corner square.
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

			// The 5-pixel corner square is drawn only when the bottom-right corner is visible.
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

		// Highlights the pieces around the active cell, skipping the frame at index 0.
		for (int i = this.grabRects.length - 1; i > 0; i--)
			if (this.grabRects[i] != null)
				fillCellHighlight(this.grabRects[i], g, maxX, reversed);
	}

	/**
	 * Draws the four sides of grabRects[0] as 3-pixel XOR bars, then the highlight pieces,
	 * mirroring x around maxX when reversed.
	 */
	private void drawActiveBorder(Graphics g, int maxX, boolean reversed) {
		g.setColor(Color.black);
		g.setXORMode(Color.white);
		int x = grabRects[0].x;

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

		for (int i = grabRects.length - 1; i > 0; i--)
			if (grabRects[i] != null)
				fillCellHighlight(grabRects[i], g, maxX, reversed);
	}

	/**
	 * Fills the inside of a rectangle, inset by 1 and shrunk by 3, in the selection colour; a
	 * translucent colour is drawn through an alpha composite that is put back afterwards. Null or
	 * empty rectangles draw nothing.
	 */
	private void fillCellHighlight(Rectangle rect, Graphics g, int maxX, boolean reversed) {
		g.setColor(UIConstants.CELL_SELECTED_COLOR);

		if ((rect != null) && (rect.width > 0) && (rect.height > 0)) {
			Graphics2D g2 = (Graphics2D) g;
			Composite comp = g2.getComposite();
			if (UIConstants.CELL_SELECTED_COLOR.getAlpha() != 255) {
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
						UIConstants.CELL_SELECTED_COLOR.getAlpha() / 255.0F));
			}
			if (reversed) {
				g2.fillRect(maxX - rect.x + 2 - rect.width, rect.y + 1, rect.width - 3,
						rect.height - 3);
			} else {
				g2.fillRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
			}

			if (UIConstants.CELL_SELECTED_COLOR.getAlpha() != 255)
				g2.setComposite(comp);
		}
	}

	/**
	 * Shades the bands outside the selection when setting 755 is on; areaRects is computed on
	 * first use. A band already inside the path is not appended again, and the path is filled in
	 * one call.
	 */
	private void fillOutline(Graphics g, int maxX, boolean reversed) {
		if (!this.view.getMainControl().getSettings().getBoolean(755))
		{
			return;
		}
		if ((this.areaRects == null) || (this.areaRects.length == 0)) {
			this.areaRects = getNonpositiveRects();
		}
		g.setColor(UIConstants.CELL_SELECTED_COLOR_FOR_READ);

		GeneralPath areas = new GeneralPath();
		// Mirrors copies of areaRects, so the stored rectangles keep their unmirrored x values.
		if (reversed) {
			for (int i = 0; i < this.areaRects.length; i++)
				if (this.areaRects[i] != null) {
					Rectangle mirrored = new Rectangle(this.areaRects[i]);
					mirrored.setLocation(maxX - mirrored.x
							- mirrored.width, mirrored.y);
					if (!areas.contains(mirrored))
						areas.append(mirrored, true);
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

	/**
	 * Draws a 1-pixel black frame inside the rectangle, inset by 1 and shrunk by 4, mirrored
	 * around maxX when reversed.
	 */
	private void drawFrame(Rectangle rect, Graphics g, int maxX, boolean reversed) {
		g.setColor(Color.black);
		int x = rect.x;

		if (reversed) {
			x = maxX - x - rect.width + 1;
		}
		g.drawRect(x + 1, rect.y + 1, rect.width - 4, rect.height - 4);
	}

	/**
	 * Builds the pixel bounds from the anchor cell to the bottom-right of the model range
	 * containing the anchor, searching the last range first; without such a range the anchor cell
	 * alone. The returned rectangle is the shared bounds field itself.
	 */
	private Rectangle computeBounds()
	{
		Rectangle resultRect;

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

		resultRect = this.bounds;
		return resultRect;
	}

	public SelectionModel getSelectionModel()
	{
		return this.selectionModel;
	}

	public void reset()
	{
		this.selectionModel.reset();
	}

	/**
	 * Copies ranges, rectangles and the active index from the model and rebuilds the paint
	 * rectangles. With a false flag the ranges are also broadcast through ShareMessages under
	 * prefix 'b' with the selected sheet indexes and the session's user id; with true, fireChanged
	 * is called instead.
	 */
	private void loadModel(boolean changed) {
		this.doors = this.selectionModel.getRanges();
		this.grabRects = this.selectionModel.getRects();
		this.boundsRects = new Rectangle[this.grabRects.length];
		System.arraycopy(this.grabRects, 0, this.boundsRects, 0,
				this.grabRects.length);
		this.activeIndex = this.selectionModel.getActiveIndex();
		this.grabRects = computeRects(this.grabRects, this.anchorX, this.anchorY);
		this.areaRects = getNonpositiveRects();
		if (!changed) {
			Workbook workbook = this.view.getModel().getWorkbook();
			int rcount = this.selectionModel.getRanges().length;
			Vector ranges = new Vector();
			for (int i = 0; i < rcount; i++) {
				ranges.add(this.selectionModel.getRanges()[i]);
			}
			ShareMessages.sendPrefixedMessage(workbook, String.valueOf('b'), workbook.getSelectedSheetIndexes(), ranges,
					workbook.getApplication().getSession().getUserId(), null, 1);
		}
		else {
			this.selectionModel.fireChanged();
		}
	}

	/**
	 * Lighter than loadModel: only the anchor and active index come from the model, and the paint
	 * rectangles are rebuilt from the boundsRects already held.
	 */
	private void loadState(boolean changed) {
		this.anchorX = this.selectionModel.getAnchorX();
		this.anchorY = this.selectionModel.getAnchorY();
		this.activeIndex = this.selectionModel.getActiveIndex();
		this.grabRects = computeRects(this.boundsRects, this.anchorX, this.anchorY);
		this.areaRects = getNonpositiveRects();
		if (changed)
			this.selectionModel.fireChanged();
	}

	/**
	 * Empties the paint state and ranges; the model itself is left to the caller.
	 */
	private void clearState(boolean changed) {
		this.grabRects = new Rectangle[0];
		this.doors = new CellRange[0];
		this.activeIndex = 0;
		this.areaRects = new Rectangle[0];
		if (changed)
			this.selectionModel.fireChanged();
	}

	/**
	 * Returns the shaded bands outside the selection across the whole sheet extent: none when bit
	 * 1 is off, for a single range only while the view is active, and for several ranges the bands
	 * of each one concatenated.
	 */
	private Rectangle[] getNonpositiveRects() {
		Rectangle[] areas = new Rectangle[0];

		if ((getFlags() & 0x1) == 0) {
			return areas;
		}
		int width = this.view.getColumnsWidth(0, 16383);
		int height = this.view.getRowsHeight(0, 1048575);
		Rectangle[] rects = this.selectionModel.getRects();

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
	 * Splits the cross through rect into its arms: window1 spans the full width on rect's rows,
	 * window2 the full height on its columns, and each difference keeps the parts outside the
	 * other. Example: rect 100,50 size 80x20 with extents 1000 and 800 gives window1 0,51 1000x17
	 * and window2 101,0 77x800; the arms above, below, left and right of the selection result.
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

	private Rectangle[] concat(Rectangle[] first, Rectangle[] second) {
		Rectangle[] mergedRects = new Rectangle[first.length + second.length];
		System.arraycopy(first, 0, mergedRects, 0, first.length);
		System.arraycopy(second, 0, mergedRects, first.length, second.length);
		return mergedRects;
	}

	/**
	 * Works on a copy so the caller's array keeps its entries; one range goes to
	 * computeSingleRects, several to normalizeRects. The two ints are the anchor row and column.
	 */
	private Rectangle[] computeRects(Rectangle[] controlPoints, int lastRow, int lastCol) {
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

	/**
	 * Returns the frame at [0] followed by four pieces that cover it except the active block:
	 * above, left, right and below, each overlapping that block by 3 pixels. When a model range
	 * contains the anchor, the active block reaches to that range's bottom-right.
	 */
	private Rectangle[] computeSingleRects(Rectangle[] selectionRects, int lastRow, int lastCol)
	{
		int length = selectionRects.length;
		Rectangle[] lastRects = new Rectangle[length];
		System.arraycopy(selectionRects, 0, lastRects, 0, length);

		int activeSheet = this.view.getActivePane();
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
					activeRect = new Rectangle(activeRect.x, activeRect.y,
							uRect.x - activeRect.x + uRect.width, uRect.y
							- activeRect.y + uRect.height);
					break;
				}

			}

		}

		// Example: frame 0,0 100x60 and active cell 20,20 20x20 give pieces 0,0 100x23; 0,20
		// 23x20; 37,20 63x20; and 0,37 100x23.
		Rectangle[] result = new Rectangle[k + 4];

		System.arraycopy(lastRects, 0, result, 0, k);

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

    private int dragMode;
    private boolean selecting;

    // ---- rectangle bookkeeping -------------------------------------------------

    /**
     * Drops empty rectangles, cuts the later rectangles around the earlier ones they overlap,
     * then splits the rectangle holding the cell at (l, select) with computeSingleRects.
     */
    private Rectangle[] normalizeRects(Rectangle[] src, int l, int select) {
        // The first pass drops zero-size rectangles and clones the rest, so the cutting below
        // never changes the caller's rectangles.
        int count = 0;
        int length = src.length;
        for (int i = 0; i < length; i++) {
            if (src[i].width == 0 || src[i].height == 0) {
                src[i] = null;
                count++;
            }
        }
        Rectangle[] result = new Rectangle[length - count];
        int i = 0;
        count = 0;
        while (i < length) {
            if (src[i] != null) {
                result[count++] = (Rectangle) src[i].clone();
            }
            i++;
        }

        // count equals result.length at this point, so copy is a same-sized copy with the same
        // entries.
        Rectangle[] copy = new Rectangle[count];
        System.arraycopy(result, 0, copy, 0, copy.length);
        result = copy;

        // b is a 3-pixel tolerance: edges are compared 3 pixels inside each rectangle, and the cut
        // pieces overlap their neighbours by 3.
        int b = 3;
        for (i = 0; i < result.length - 1; i++) {
            if (result[i] != null) {
                int minX = result[i].x + b;
                int minY = result[i].y + b;
                int maxX = result[i].x + result[i].width - b;
                int maxY = result[i].y + result[i].height - b;
                for (int nextIndex = i + 1; nextIndex < result.length; nextIndex++) {
                    if (result[nextIndex] != null) {
                        int curNextX = result[nextIndex].x + b;
                        int curNextY = result[nextIndex].y + b;
                        int nextMaxX = result[nextIndex].x + result[nextIndex].width - b;
                        int nextMaxY = result[nextIndex].y + result[nextIndex].height - b;
                        // Each case cuts the later rectangle nextIndex around the earlier
                        // rectangle i: its slot becomes null and the parts outside i are inserted
                        // right after it, so they are tested against i next. Here i lies strictly
                        // inside nextIndex, giving four pieces: above, left, right and below.
                        if (minX > curNextX && maxX < nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 4];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y, result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y, result[i].x - result[nextIndex].x + b, result[i].height);
                            grown[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[i].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].height);
                            grown[nextIndex + 4] = new Rectangle(result[nextIndex].x, result[i].y + result[i].height - b,
                                    result[nextIndex].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 5, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // nextIndex lies wholly inside i, so it is dropped.
                        if (minX <= curNextX && maxX >= nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            result[nextIndex] = null;
                            continue;
                        }
                        // i spans nextIndex's width but sits inside its height: the strips above
                        // and below remain.
                        if (minX <= curNextX && minY > curNextY && maxX >= nextMaxX && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y + result[i].height - b,
                                    result[nextIndex].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // i spans nextIndex's height but sits inside its width: the strips left
                        // and right remain.
                        if (minX > curNextX && minY <= curNextY && maxX < nextMaxX && maxY >= nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width - result[nextIndex].x - result[nextIndex].width + result[i].x + b, result[nextIndex].height);
                            grown[nextIndex + 2] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // i covers nextIndex's bottom-right corner: the strip above i and the part
                        // left of it remain.
                        if (minX > curNextX && minY > curNextY && minX < nextMaxX && minY < nextMaxY && maxX >= nextMaxX && maxY >= nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].y + result[nextIndex].height - result[i].y);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // The following two-piece cases handle the other corners in the same way,
                        // keeping the strips of nextIndex that i does not cover.
                        if (minX <= curNextX && maxX > curNextX && minY < nextMaxY && maxY >= nextMaxY && maxX < nextMaxX && minY > curNextY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[i].x - b + result[i].width, result[i].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].y + result[nextIndex].height - result[i].y);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX < nextMaxX && minX > curNextX && maxX >= nextMaxX && minY <= curNextY && maxY > curNextY && maxX > curNextX && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[i].y + result[i].height - result[nextIndex].y);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX <= curNextX && maxX > curNextX && minY <= curNextY && maxY > curNextY && maxX < nextMaxX && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 2];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].y + result[i].height - result[nextIndex].y);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 3, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // From here one side of nextIndex is covered across its full extent, so a
                        // single strip remains.
                        if (minX <= curNextX && maxX >= nextMaxX && minY < nextMaxY && maxY >= nextMaxY && minY > curNextY) {
                            Rectangle[] grown = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX <= curNextX && maxX > curNextX && maxX < nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[i].x + result[i].width - b, result[nextIndex].y,
                                    result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX > curNextX && minX < nextMaxX && maxX >= nextMaxX && minY <= curNextY && maxY >= nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX <= curNextX && maxX >= nextMaxX && minY <= curNextY && maxY > curNextY && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 1];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 2, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        // i cuts a notch into one side of nextIndex without spanning it, so three
                        // strips remain around the notch.
                        if (minX > curNextX && maxX < nextMaxX && minY > curNextY && minY < nextMaxY && maxY >= nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            grown[nextIndex + 2] = new Rectangle(result[i].x, result[nextIndex].y,
                                    result[i].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[nextIndex].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown,
                                        nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX > curNextX && minX < nextMaxX && maxX >= nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[nextIndex].x, result[i].y,
                                    result[i].x - result[nextIndex].x + b, result[i].height);
                            grown[nextIndex + 3] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(
                                        result, nextIndex + 1, grown,
                                        nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX <= curNextX && maxX > curNextX && maxX < nextMaxX && minY > curNextY && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[nextIndex].width, result[i].y - result[nextIndex].y + b);
                            grown[nextIndex + 2] = new Rectangle(result[i].x + result[i].width - b,
                                    result[i].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[i].height);
                            grown[nextIndex + 3] = new Rectangle(result[nextIndex].x,
                                    result[i].y + result[i].height - b, result[nextIndex].width,
                                    result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                            continue;
                        }
                        if (minX > curNextX && maxX < nextMaxX && minY <= curNextY && maxY > curNextY && maxY < nextMaxY) {
                            Rectangle[] grown = new Rectangle[result.length + 3];
                            System.arraycopy(result, 0, grown, 0, nextIndex);
                            grown[nextIndex + 1] = new Rectangle(result[nextIndex].x, result[nextIndex].y,
                                    result[i].x - result[nextIndex].x + b, result[nextIndex].height);
                            grown[nextIndex + 2] = new Rectangle(result[i].x, result[i].y + result[i].height - b,
                                    result[i].width, result[nextIndex].y + result[nextIndex].height - result[i].y - result[i].height + b);
                            grown[nextIndex + 3] = new Rectangle(result[i].x + result[i].width - b,
                                    result[nextIndex].y, result[nextIndex].x + result[nextIndex].width - result[i].x - result[i].width + b, result[nextIndex].height);
                            grown[nextIndex] = null;
                            if (result.length > nextIndex) {
                                System.arraycopy(result, nextIndex + 1, grown, nextIndex + 4, result.length - nextIndex - 1);
                            }
                            result = new Rectangle[grown.length];
                            System.arraycopy(grown, 0, result, 0, grown.length);
                        }
                    }
                }
            }
        }

        // Finds the rectangle holding the anchor cell of pane 0 within the same tolerance and
        // replaces it with the computeSingleRects pieces minus their frame. Example: 3 rectangles
        // with the anchor in [1] become 7 entries: [0], a null, the four pieces, then the old [2].
        Rectangle rect = this.view.getCellBounds(0, l, select, false);
        int index = -1;
        for (i = 0; i < result.length; i++) {
            if (result[i] != null && rect.x >= result[i].x - b && rect.y >= result[i].y - b
                    && rect.x + rect.width <= result[i].x + result[i].width + b
                    && rect.y + rect.height <= result[i].y + result[i].height + b) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return result;
        }
        int length1 = result.length;
        Rectangle[] ocellRects1 = new Rectangle[1];
        if (length1 == 0) {
            ocellRects1[0] = rect;
        } else {
            ocellRects1[0] = result[index];
        }
        if (ocellRects1[0] == null || length1 == 0) {
            return result;
        }
        ocellRects1 = computeSingleRects(ocellRects1, l, select);
        ocellRects1[0] = null;
        int length4 = ocellRects1.length;
        Rectangle[] ocellRects2 = new Rectangle[length1];
        System.arraycopy(result, 0, ocellRects2, 0, length1);
        result = new Rectangle[ocellRects2.length - 1 + length4];
        System.arraycopy(ocellRects2, 0, result, 0, index);
        System.arraycopy(ocellRects1, 0, result, index, length4);
        System.arraycopy(ocellRects2, index + 1, result, index + length4, ocellRects2.length - index - 1);
        return result;
    }


	private static final int SINGLE = 1;
	/**
	 * Outline area painted last; repaintDragArea joins it with the new one so the old outline is
	 * erased. Null while nothing is shown.
	 */
	private Rectangle changedBounds;
    private Vector doorList; 

	private int limitX, limitY;
	
	private int markerIndex;
	// position remembered by the last scrolling cursor move
	private int anchorRow;
	/**
	 * -1 in anchorRow and anchorCol means nothing is remembered; resetAnchor restores that state.
	 */
	private int anchorCol;
	private int cellIndex;
	private int dragArea;
	private int dragCol;
	
	/**
	 * Selects one cell, grown over any merged block it belongs to, with selection type 8.
	 */
	public void selectCell(int row, int col, boolean reload) {
		selectRegion(row, col, row, col, reload, 8);
	}

    public void selectCellWithMode(int row, int col, int mode) {
		selectRegion(row, col, row, col, true, mode);
    }
	
	private void selectRegion(int startRow, int startCol, int endRow, int endCol, boolean reload, int type){
		applySelection(startRow, startCol, endRow, endCol, -1, -1, reload, type);
	}
	
	/**
	 * Central path for a single-range selection: the corners are bounds-checked, grown over merged
	 * cells, offered to the pane's selection filter, and then stored with their pixel bounds. An
	 * active cell outside the requested corners, -1 included, falls back to the grown range's
	 * top-left.
	 */
	private void applySelection(int startRow, int startCol, int endRow, int endCol, int activeRow, int activeCol, boolean reload, int type){
		if (startRow < 0 || startCol < 0 || startRow > 1048575
				|| startCol > 16383 || endRow < 0
				|| endCol < 0 || endRow > 1048575 || endCol > 16383){
			return;
		}
		final CellRange cellRange = mergeRange(startRow, startCol, endRow, endCol);
		// A refused range leaves the selection unchanged.
		if (!view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{cellRange})) {
			return;
		}
		final Rectangle newBounds = this.rangeBounds(cellRange);
		if(activeRow < startRow || activeRow > endRow || activeCol < startCol || activeCol > endCol){
			activeRow = cellRange.getStartRow(); activeCol = cellRange.getStartColumn();
		}
		// anchorX takes the row and anchorY the column.
		anchorX = activeRow; anchorY = activeCol;
		
		selectionModel.selectRange(cellRange, newBounds, activeRow, activeCol, type);
		loadModel(reload);
		
		RefreshHelper.refresh(this.view.getContainer(), selectionModel.getSelection(), this.view.getOriginX(), this.view.getOriginY());
	}
	
	/**
	 * x and y come from the active pane, while width and height are the summed column widths and
	 * row heights.
	 */
	private Rectangle rangeBounds(final CellRange range) {
		final int row1 = range.getStartRow();
        final int col1 = range.getStartColumn();
        final int row2 = range.getEndRow();
        final int col2 = range.getEndColumn();
        final int state = view.getActivePane();
        final int startX = view.getColumnX(state, col1, false);
        final int startY = view.getRowY(state, row1, false);
        final int width = view.getColumnsWidth(col1, col2);
        final int height = view.getRowsHeight(row1, row2);
        return new Rectangle(startX, startY, width, height);
    }

    /**
     * Returns the smallest range covering the corners and every merged range it touches. Values
     * above the limits are clamped and corners swapped into order; negatives pass through, so
     * callers check them.
     */
    public CellRange mergeRange(int startRow, int startCol, int endRow, int endCol) {
		boolean uniteContain = true;
		if (startRow > 1048575) startRow = 1048575;
		if (endRow > 1048575) endRow = 1048575;
		if (startCol > 16383) startCol = 16383;
		if (endCol > 16383) endCol = 16383;
		if(startRow > endRow){
			int temp = startRow;  startRow = endRow; endRow = temp;
		}
		if (startCol > endCol) {
			int temp = startCol; startCol = endCol; endCol = temp;
		}
		final Vector doors = this.view.getSheetModel().getMergedRanges();
		// A whole-row or whole-column range is not grown: it is replaced only by a merged range
		// that already contains it entirely.
		if ((startRow == 0 && endRow == 1048575) || (startCol == 0 && endCol == 16383)) {
			if (doors != null) {
				for (Iterator iterator = doors.iterator(); iterator.hasNext();) {
					final CellRange child = (CellRange) iterator.next();
					if (startRow >= child.getStartRow() && endRow <= child.getEndRow() && startCol >= child.getStartColumn() && endCol <= child.getEndColumn()) {
						return child;
					}
				}
			}
			return new CellRange(startRow, startCol, endRow, endCol);
		}
		// grow the range until no merged range crosses its border
		while (doors != null && doors.size() != 0) {
			if (!uniteContain) {
				break;
			}
			uniteContain = false;
			// Full passes repeat until one changes nothing, since each growth can touch new merged
			// ranges. Example: B2:C3 with merges C3:D5 and A5:B6 grows to B2:D5 and then to A2:D6.
			for (int indexChild = doors.size()-1; indexChild >= 0; indexChild--) {
				final CellRange child = (CellRange) doors.get(indexChild);
				final int row1 = child.getStartRow();
				final int col1 = child.getStartColumn();
				final int row2 = child.getEndRow();
				final int col2 = child.getEndColumn();
				if (startRow <= row2 && endRow >= row1 && startCol <= col2 && endCol >= col1) {
					if (row1 < startRow) {
						startRow = row1;
						uniteContain = true;
					}
					if (col1 < startCol) {
						startCol = col1;
						uniteContain = true;
					}
					if (row2 > endRow) {
						endRow = row2;
						uniteContain = true;
					}
					if (col2 > endCol) {
						endCol = col2;
						uniteContain = true;
					}
				}
			}
		}
		return new CellRange(startRow, startCol, endRow, endCol);
	}
	
    public void extendTo(int row, int col) {
		extendToWithMode(row, col, 8);
	}
	
    /**
     * dir 0 moves the top-left to (dRow, dCol) and keeps the bottom-right; dir 1 takes the
     * top-left from the current top-left and the target and the bottom-right from the anchor and
     * the target. Other values change nothing, and an unchanged range is not stored again.
     */
    public void resizeSelection(int dRow, int dCol, int dir) {
        final CellRange range = this.getSelectedDoor();
        final int startRow = range.getStartRow();
        final int startCol = range.getStartColumn();
        final int endRow = range.getEndRow();
        final int endCol = range.getEndColumn();
        int newStartRow = startRow;
        int newStartCol = startCol;
        int newEndRow = endRow;
        int newEndCol = endCol;
        switch (dir) {
            case 0: {
                newStartRow = dRow;
                newStartCol = dCol;
                break;
            }
            case 1: {
                newStartRow = ((startRow > dRow) ? dRow : startRow);
                newStartCol = ((startCol > dCol) ? dCol : startCol);
                newEndRow = ((this.anchorX > dRow) ? this.anchorX : dRow);
                newEndCol = ((this.anchorY > dCol) ? this.anchorY : dCol);
                break;
            }
        }
        if (newStartRow != startRow || newStartCol != startCol || newEndRow != endRow || newEndCol != endCol) {
            this.setRange(newStartRow, newStartCol, newEndRow, newEndCol, true, false, 8);
        }
    }

    /**
     * Extends from the anchor to (row, col). Without an anchor this becomes a plain cell
     * selection, and the selection filter may refuse the new range.
     */
    public void extendToWithMode(int row, int col, int mode) {
		if (row < 0 || col < 0 || row > 1048575 || col > 16383)  return;
		if (anchorX == -1 && anchorY == -1) {
			selectCell(row, col, true);
			return;
		}
		if (!this.view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{new CellRange(anchorX, anchorY, row, col)})) {
			return;
		}
		setRange(anchorX, anchorY, row, col, true, true, mode);
	}

	/**
	 * Orders the corners, grows them over merged ranges and stores the range as a resize of the
	 * current one.
	 */
	private void setRange(int startRow, int startCol, int endRow, int endCol, boolean reload, boolean refresh, int type){
		if(startRow > endRow){
			final int temp = startRow; startRow = endRow; endRow = temp;
		}
		if(startCol > endCol){
			final int temp = startCol; startCol = endCol; endCol = temp;
		}
		boolean uniteContain;
		// Growth is skipped only for a whole-row or whole-column range when refresh is false: a
		// whole-column A:B is then stored as given, while B2:C3 still grows over merges.
		if (refresh || (startRow != 0 || endRow != 1048575) && (startCol != 0 || endCol != 16383)) {
			uniteContain = true;
			final Vector doors = this.view.getSheetModel().getMergedRanges();
			while (doors != null && doors.size() != 0) {
				if (!uniteContain) {
					break;
				}
				uniteContain = false;
				for (int indexChild = doors.size()-1; indexChild >= 0; indexChild--) {
					final CellRange child = (CellRange) doors.get(indexChild);
					final int row1 = child.getStartRow();
					final int col1 = child.getStartColumn();
					final int row2 = child.getEndRow();
					final int col2 = child.getEndColumn();
					if (startRow <= row2 && endRow >= row1 && startCol <= col2 && endCol >= col1) {
						if (row1 < startRow) {
							startRow = row1;
							uniteContain = true;
						}
						if (col1 < startCol) {
							startCol = col1;
							uniteContain = true;
						}
						if (row2 > endRow) {
							endRow = row2;
							uniteContain = true;
						}
						if (col2 > endCol) {
							endCol = col2;
							uniteContain = true;
						}
					}
				}
			}
		}
		final int state = view.getActivePane();
		final Rectangle newBounds = new Rectangle(view.getColumnX(state, startCol, false), view.getRowY(state, startRow, false), view.getColumnsWidth(startCol, endCol),
				view.getRowsHeight(startRow, endRow));
		this.selectionModel.resizeRange(new CellRange(startRow, startCol, endRow, endCol), newBounds, type);
		this.loadModel(reload);
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	this.view.getOriginX(), this.view.getOriginY());
	}
   
	/**
	 * Selects whole rows (count 0) or whole columns (count 1) starting at index. The anchor goes
	 * to the first visible cell of the line, is moved off merged cells spanning several lines
	 * where possible, and merged ranges spanning the full width or height widen the selected span.
	 */
	public void selectWholeRowOrColumn(int index, int count, boolean reload){
		if(index < 0) return;
		if(count == 0 && index > 1048575 || count == 1 && index > 16383)  return;
		final SheetModel model = view.getSheetModel();
		// startX is the first visible row and startY the first visible column of pane 0; they give
		// the anchor's other coordinate.
		int startX = view.getFirstRow(0); int startY = view.getFirstColumn(0);
		//此过程意在支持隐藏行/列的整列/整行选中
		while(model.isRowHidden(startX)) {
			if(startX < 1048575) startX++; else break;
		}
		while(model.isColumnHidden(startY)) {
			if(startY < 16383) startY++; else break;
		}
		int anchor = index; boolean need = true;
		CellRange selected = null;
		CellRange tmp;
		Vector doors = model.getMergedRanges();
		if(doors != null && doors.size() != 0){
			// Scans merged ranges from the last: the one containing the anchor cell is kept in
			// selected, and the first full-width or full-height one overlapping index widens the
			// span and ends the scan.
			for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
				tmp = (CellRange)doors.get(indexChild);
				int row1 = tmp.getStartRow(); int column1 = tmp.getStartColumn();
				int row2 = tmp.getEndRow(); int column2 = tmp.getEndColumn();
				if(count == 0){
					if(tmp.contains(index, startY)) selected = new CellRange(tmp);
					if(column1 == 0 && column2 == 16383){//检测当前行是否有合并的单元格
						if(index <= row2 && anchor >= row1){
							if(index > row1){
								index = row1; need = false;
							}
							if(anchor < row2){
								anchor = row2; need = false;
							}
							break;
						}
					}
				}
				else if(count == 1){
					if(tmp.contains(startX, index)) selected = new CellRange(tmp);

					if(row1 == 0 && row2 == 1048575){//检测当前列是否有合并的单元格
						if(index <= column2 && anchor >= column1){
							if(index > column1){
								index = column1; need = false;
							}
							if(anchor < column2){
								anchor = column2; need = false;
							}
							break;
						}
					}
				}
			}
		}

		final int width, height;
		Rectangle range;
		CellRange row = new CellRange();
		if(count == 0){//设置需要选中状态跨越的行范围
			row = new CellRange(index, 0, anchor, 16383);
		}
		else {//设置需要选中状态跨越的列范围
			row = new CellRange(0, index, 1048575, anchor);
		}
		// A refused range still marks the header fully selected and reloads the current model
		// state.
		if(!this.view.getSheetPane().getSelectionFilter().accepts(new CellRange[]{row})) {
			view.getSheetPane().getHeader().setFullSelected(true);
			this.loadModel(reload);
			return;
		}
		int columnWidth;//计算选中后选区跨越的高度,宽度
		if(count == 0){
			anchorX = index; anchorY = startY;
			// If the anchor cell lies in a merge spanning several rows, the anchor moves right to
			// the next free column; when none is left it stays, and the selected rows widen to
			// cover the merge.
			if (selected != null && selected.getStartRow() != selected.getEndRow() && need) {
				anchorY = findNextFreePos(doors, anchorX, anchorY, false);
				if (anchorY > 16383) {//不存在空闲的位置
					anchorY = startY;
					int row1 = selected.getStartRow(); int row2 = selected.getEndRow();
					if (index > row1) {
						anchorX = row1; index = row1;
					}
					anchor = row2;
				}
			}
			// Pixel bounds start at the first row's cell, take the sheet's full width, and reach
			// down to the bottom of the last row when more than one row is selected.
			range = view.getCellBounds(0, index, 0, false);
			width = computeFullWidth();
			range.width = width;
			if(index != anchor){
				final Rectangle last = view.getCellBounds(0, anchor, 0, false);
				columnWidth = last.y + last.height;
				range.height = columnWidth - range.y;
			}
		}
		else{
			if(count != 1) return;
			anchorX = startX; anchorY = index;
			// Column counterpart: an anchor in a merge spanning several columns moves down to the
			// next free row, or the selected columns widen to cover the merge.
			if (selected != null && selected.getStartColumn() != selected.getEndColumn() && need) {
				anchorX = findNextFreePos(doors, anchorX, anchorY, true);
				if (anchorX > 1048575) {//不存在空闲的位置
					anchorX = startX;
					int column1 = selected.getStartColumn();  int column2 = selected.getEndColumn();
					if (index > column1) {
						anchorY = column1; index = column1;
					}
					anchor = column2;
				}
			}
			range = view.getCellBounds(0, 0, index, false);
			height = computeFullHeight();//计算选中后选区跨越的高度
			range.height = height;
			if(index != anchor){
				final Rectangle last = view.getCellBounds(0, 0, anchor, false);
				columnWidth = last.x + last.width;
				range.width = columnWidth - range.x;
			}
		}view.getSheetPane().getHeader().setFullSelected(true);
		if(count == 0) row.setBounds(index, 0, anchor, 16383);
		else row.setBounds(0, index, 1048575, anchor);
		this.selectionModel.selectRange(row,  new Rectangle(range.x, range.y, range.width, range.height), anchorX, anchorY,	0);
		this.loadModel(reload);
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	this.view.getOriginX(), this.view.getOriginY());
	}
	
	/*
	 * 选区扩出整行/整列的时候重置整个选区
	 */
	public void extendWholeRowOrColumn(int anchor, int count, boolean reload){
		if(anchor < 0) return;//anchor 意义是同一行列集start中最后一个值
		if(count == 0 && anchor > 1048575 || count == 1 && anchor > 16383) return;
		// Without an anchor this is a fresh whole-line selection.
		if(this.anchorX == -1 && this.anchorY == -1) {
			this.selectWholeRowOrColumn(anchor, count, reload);
			return;
		}

		// The span runs from the anchor's row or column to the given line, swapped into order when
		// it goes up or left; the flags remember the swap so merged ranges can push the far end.
		boolean inversed = false, vertical = false;
		int start = 0, start2 = 0;
		Rectangle bounds, rect;
		CellRange obj;

		Vector doors = view.getSheetModel().getMergedRanges();
		int column;
		if(count == 0){
			start = this.anchorX;
			if(start > anchor){//向上扩选
				inversed = true;//设置反转标志
				column = start;
				start = anchor; anchor = column;
			}
			// For rows, a merged range holding the far end at the anchor column pushes the far end
			// to its last row when the start lies inside it.
			if(doors != null){
				for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
					obj = (CellRange)doors.get(indexChild);
					if(obj.contains(anchor, anchorY)){
						if(start >= obj.getStartRow() && anchor < obj.getEndRow()) anchor = obj.getEndRow();
						break;
					}
				}
			}
		}
		else{
			if(count != 1) return;
			start2 = this.anchorY;
			if(start2 > anchor){//向左扩选
				vertical = true;//设置反转标志
				column = start2;
				start2 = anchor; anchor = column;
			}
		}

		// Grows the span over merged ranges that cover entire rows or entire columns until a pass
		// changes nothing.
		if(doors != null && doors.size() != 0){
			int row1, row2, column1, column2; boolean changed = true;
			while(changed){
				changed = false;
				for(int indexChild = doors.size()-1; indexChild >= 0; indexChild--){
					obj = (CellRange)doors.get(indexChild);
					row1 = obj.getStartRow(); column1 = obj.getStartColumn();
					row2 = obj.getEndRow(); column2 = obj.getEndColumn();
					if(count == 0){
						if(column1 != 0 || column2 != 16383) continue;

						if(inversed && anchor < row2 && anchor >= row1) anchor = row2;

						if(start <= row2 && anchor >= row1){
							if(start >= row1 && anchor <= row2){
								if(start > row1){
									start = row1;
									changed = true;
								}
								if(anchor < row2){
									anchor = row2;
									changed = true;
								}
							}
						}
					}
					else if(count == 1){
						if(row1 != 0 || row2 != 1048575) continue;

						if(vertical && anchor < column2 && anchor >= column1) anchor = column2;

						if(start2 <= column2 && anchor >= column1){
							if(start2 >= column1 && anchor <= column2){
								if(start2 > column1){
									start2 = column1;
									changed = true;
								}
								if(anchor < column2){
									anchor = column2;
									changed = true;
								}
							}
						}
					}
				}
			}
		}

		// Pixel bounds start at the first cell of the span and reach the full sheet width or
		// height; canSelect can still refuse the range.
		rect = view.getCellBounds(0, start, start2, false);
		int startX = rect.x; int startY = rect.y;
		if(count == 0){
			if(!canSelect(start, start2, anchor, 16383)) return;
			rect = view.getCellBounds(0, anchor, 0, false);
			int width = computeFullWidth();
			int height = rect.y + rect.height - startY;
			bounds = new Rectangle(startX, startY, width, height);
			this.selectionModel.resizeRange(new CellRange(start, start2, anchor, 16383), bounds, 0);
			this.loadModel(reload);
		}
		else{
			if(!canSelect(start, start2, 1048575, anchor)) return;
			rect = view.getCellBounds(0, 0, anchor, false);
			int width = rect.x + rect.width - startX;
			int height = computeFullHeight();
			bounds = new Rectangle(startX, startY, width, height);
			this.selectionModel.resizeRange(new CellRange(start, start2, 1048575, anchor), bounds, 0);
			this.loadModel(reload);
		}
		RefreshHelper.refresh(this.view.getContainer(), this.selectionModel.getSelection(),	0, 0);
	}

	/** Whether every one of the ranges may be selected. */
	public boolean canSelect(emo.doors.CellRange[] ranges) {
		// Stops at the first refused range; an empty array is allowed.
		for (emo.doors.CellRange r : ranges) {
			if (!canSelect(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断选区是否可以选
	 * 判断sheet保护状态
	 * */
	private boolean canSelect(int startRow, int startCol, int endRow, int endCol){
		SheetModel model = view.getSheetModel();
		int attr = 0;
		// On a protected sheet, protection bit 2 must allow selecting at all, and without bit 1 a
		// range holding locked cells is refused; an unprotected sheet allows every range.
		if(model.isProtected()){
			attr = model.getProtectionFlags();
			if((attr&2) == 0){
				return false;
			}
			else if((attr&1) == 0 && 
					ProtectUtil.hasLockedCells(model, startRow, startCol, endRow, endCol)){
				return false;
			}
		}
		return true;
	}
	/*
	 * 选整列
	 */
	public void selectActiveColumn(){
		if(doors == null || doors.length < 1) return;
		SheetModel model = view.getSheetModel();
		// Unlike selectActiveRow, any protection refuses the whole-column selection here before
		// canSelect is asked.
		if(model.isProtected()) return;
		int startCol = doors[activeIndex].getStartColumn();  int endCol = doors[activeIndex].getEndColumn();
		if(!canSelect(0, startCol, 1048575, endCol)) return;
		Rectangle rect = view.getCellBounds(0, 0, startCol, false);
		rect.width = view.getColumnsWidth(startCol, endCol);
		rect.height = computeFullHeight();
		this.selectionModel.resizeRange(new CellRange(0, startCol, 1048575, endCol), rect, 8);
		this.loadModel(true);
	}

	/*
	 * 选整行
	 */
	public void selectActiveRow(){
		if(doors == null || doors.length < 1) return;
		int startRow = doors[activeIndex].getStartRow(); int endRow = doors[activeIndex].getEndRow();
		if(!canSelect(startRow, 0, endRow, 16383)) return;
		Rectangle rect = view.getCellBounds(0, startRow, 0, false);
		rect.height = view.getRowsHeight(startRow, endRow);
		rect.width = computeFullWidth();
		this.selectionModel.resizeRange(new CellRange(startRow, 0, endRow, 16383), rect, 8);
		this.loadModel(true);
	}

    /**
     * Moves by minus the active range's start row on the row axis, so from the range's first row
     * the move reaches row 0; with context set the range is extended instead.
     */
    public void shiftLeft(boolean context) {
		if(doors.length>0){
			this.moveSelectionBy(0-doors[activeIndex].getStartRow(), 0, context);
        }
    }

    /**
     * Same with the start column on the column axis.
     */
    public void shiftUp(boolean context) {
		if(doors.length>0){
			this.moveSelectionBy(0, 0-doors[activeIndex].getStartColumn(), context);
        }
    }

	/**
	 * Steps the anchor by (dRow, dCol) and selects the cell it lands on. Starting inside a merged
	 * block, the step counts from the block's far edge in that direction; unit steps also skip
	 * hidden rows or columns.
	 */
	public int[] moveCursor(boolean reset, int dRow, int dCol) {
		int iRow = anchorX, iCol = anchorY;
		final CellRange cellRange = CellUtil.findDoorAt(view.getSheetModel(), anchorX, anchorY);
		if (cellRange != null) {
			if (dRow < 0) {
				iRow = cellRange.getStartRow();
			}
			if (dRow > 0) {
				iRow = cellRange.getEndRow();
			}
			if (dCol < 0) {
				iCol = cellRange.getStartColumn();
			}
			if (dCol > 0) {
				iCol = cellRange.getEndColumn();
			}
		}
		// step over hidden rows or columns
		if (dRow == 1 || dRow == -1) {
			final SheetModel model = this.view.getSheetModel();
			while (iRow + dRow >= 0 && iRow + dRow <= 1048575 && model.isRowHidden(iRow + dRow)) {
				iRow += dRow;
			}
		} else if (dCol == 1 || dCol == -1) {
			final SheetModel model = this.view.getSheetModel();
			while (iCol + dCol >= 0 && iCol + dCol <= 16383 && model.isColumnHidden(iCol + dCol)) {
				iCol += dCol;
			}
		}
		iRow += dRow;
		iCol += dCol;
		// Clamped to the sheet, so a step off the first row stays on row 0.
		if (iRow < 0) {
			iRow = 0;
		}
		else if (iRow > 1048575) {
			iRow = 1048575;
		}
		if (iCol < 0) {
			iCol = 0;
		}
		else if (iCol > 16383) {
			iCol = 16383;
		}
		// Without reset, a landing inside a merged block snaps to its top-left and the range and
		// cursor are set directly; with reset, selectCell selects the cell grown over its merged
		// block.
		if (!reset) {
			final CellRange mergedRange = CellUtil.findDoorAt(this.view.getSheetModel(), iRow, iCol);
			if (mergedRange != null) {
				iRow = mergedRange.getStartRow();
				iCol = mergedRange.getStartColumn();
			}
			this.anchorX = iRow;
			this.anchorY = iCol;
			this.setRange(iRow, iCol, iRow, iCol, true, false, 8);
			this.setCursor(iRow, iCol);
		}
		else {
			this.selectCell(iRow, iCol, true);
		}
		return new int[] { iRow, iCol };
	}
    
	/**
	 * Routes an arrow-key move: End mode jumps or extends to the data edge and then ends End mode;
	 * key mode 2 moves the anchor and sets the marked state; otherwise doJump extends the range
	 * one step, or the cursor moves.
	 */
	public int[] navigate(int dRow, int dCol, boolean doJump) {
		if (view.getKeyState().isEndMode()) {
			final int[] result = doJump ? this.extendRange(dRow,
					dCol) : this.jumpToEdge(dRow, dCol);
			this.view.getKeyState().clearEndMode();
			return result;
		}
		else if (this.view.getKeyState().getMode() == 2) {
			final int[] result = this.moveCursor(!view.getKeyState().isMarked(), dRow, dCol);
			this.view.getKeyState().setMarked(true);
			return result;
		}
		if (doJump) {
			return this.expandRange(dRow, dCol);
		}
		return this.locateCursor(dRow, dCol, true, false);
	}

	/**
	 * Moves to the data edge CellUtil finds along each nonzero direction and selects that single
	 * cell.
	 */
	private int[] jumpToEdge(final int iVertDir, final int iHorizDir) {
		final int[] aResult = new int[2];
		int newRow = anchorX, newCol = anchorY;
        SheetModel model = view.getSheetModel();
        if (iVertDir < 0) {
            newRow = CellUtil.findStartOfRowData(model, anchorX, anchorY);
        } else if (iVertDir > 0) {
            newRow = CellUtil.findEndOfRowData(model, anchorX, anchorY);
        }
        if (iHorizDir < 0) {
            newCol = CellUtil.findStartOfColData(model, anchorX, anchorY);
        } else if (iHorizDir > 0) {
            newCol = CellUtil.findEndOfColData(model, anchorX, anchorY);
        }
        selectAt(newRow, newCol);
        aResult[0] = newRow;
        aResult[1] = newCol;
        return aResult;
	}

    
    /**
     * Extends the active range to the next data boundary, keeping the anchor.
     * @return the new end position {x, y}
     */
    public int[] extendRange(int changeX, int changeY){
    	// Each direction first tries to pull the edge beyond the anchor back to the next data
    	// boundary; if that would cross the anchor, it pushes the edge on the anchor's side
    	// outward instead. Zero-height rows and zero-width columns at the new edge are skipped.
    	int n = doors.length;
    	int[] index = new int[2];
        if (n > 0) {
        	SheetModel desktop = view.getSheetModel();
        	int x = doors[activeIndex].getStartRow();
        	int y = doors[activeIndex].getStartColumn();
        	int x2 = doors[activeIndex].getEndRow();
        	int y2 = doors[activeIndex].getEndColumn();
        	
        	int delta = 0;
        	Vector r_layout = getOverlappingRanges(doors[activeIndex]);
        	boolean mark = true;
        	if(changeX < 0){
        		mark = true;
        		if (anchorX < x2) {
        			// pull the far edge back towards the anchor
        			changeX = CellUtil.findStartOfRowData(desktop, x2, anchorY) - x2;
        			// Example: rows 3..9 with the anchor on row 3, and findStartOfRowData
        			// reporting row 6, gives rows 3..6; a boundary above row 3 would move the top
        			// edge instead.
        			delta = x2 + changeX;
					if (delta >= anchorX ) {
        				while(desktop.getRowHeight(delta) == 0 && delta > 0){
        					delta --;
        				}
						setClampedRange(anchorX, y, delta, y2);
						mark = false;
						index[0] = delta;
						if (changeY == 0){
							index[1] = anchorY;
						} else {
							index[1] = y2;
						}
					}
				}
        		
        		if (mark) {
					// push the near edge beyond the anchor
					changeX = CellUtil.findStartOfRowData(desktop, x, anchorY) - x;
					clampToRanges(x2 + changeX, r_layout, 0);
					while((x + changeX) > 0 && desktop.getRowHeight(x + changeX) == 0){
						x--; 
					}
					setClampedRange(x + changeX, y, anchorX, y2);
					index[0] = x + changeX;
					index[1] = y;
        		}
        		
        	} else if (changeX > 0) {
        		mark = true;
        		if (anchorX > x) {
        			// pull the near edge forward towards the anchor
        			changeX = CellUtil.findEndOfRowData(desktop, x, anchorY) - x;
        			delta = clampToRanges(x + changeX, r_layout, 2);
        			if (delta <= anchorX ) {
        				while(desktop.getRowHeight(delta) == 0 && delta < 0xfffff){
        					delta ++;
        				}
						setClampedRange(delta, y, anchorX, y2);
						mark = false;
						index[0] = delta;
						index[1] = y;
        			}
        		}
				// Example: rows 3..5 with the anchor on row 3, and findEndOfRowData reporting row
				// 12, give rows 3..12; with the anchor on row 5 the top edge moves toward it
				// first.
				if (mark) {
					// push the far edge beyond the anchor
					changeX = CellUtil.findEndOfRowData(desktop, x2, anchorY) - x2;
					if (x2 + changeX > 0xfffff) {
						changeX = 0xfffff - x2;
					}
					while((x2 + changeX) < 0xfffff && desktop.getRowHeight(x2 + changeX) == 0){
						x2++;
					}
					setClampedRange(anchorX, y, x2 + changeX, y2);
					index[0] = x2 + changeX;
					if (changeY == 0) {
						index[1] = y;
					} else {
						index[1] = y2;
					}
				}
        	}
        	
        	// Columns follow the same pull-then-push rule with findStartOfColData and
        	// findEndOfColData, skipping zero-width columns.
        	if (changeY < 0) {
        		mark = true;
        		if (anchorY < y2) {
					delta = CellUtil.findStartOfColData(desktop, anchorX, y2) - y2;
					delta = clampToRanges(y2 + delta, r_layout, 1);
        			if (delta >= anchorY) {
        				while(desktop.getColumnWidth(delta) == 0 && delta > 0){
        					delta --;
        				}
						setClampedRange(x, anchorY, x2, delta);
						mark = false;
						index[1] = delta;
						if (changeX == 0){
							index[0] = anchorX;
						} else {
							index[0] = x2;
						}
					}
        		}
				if (mark) {
					delta = CellUtil.findStartOfColData(desktop, anchorX, y) - y;
					clampToRanges(y2 + delta, r_layout, 1);
					while((y + delta) > 0 && desktop.getColumnWidth(y + delta) == 0){
						y--;
					}
					setClampedRange(x, y + delta, x2, anchorY);
					index[1] = y + delta;
					index[0] = x;
				}
        		
        	} else if (changeY > 0) {
        		mark = true;
        		if (anchorY > y) {
        			delta = CellUtil.findEndOfColData(desktop, anchorX, y) - y;
        			delta = clampToRanges(y + delta, r_layout, 3);
        			if (delta <= anchorY) {
        				while(desktop.getColumnWidth(delta) == 0 && delta < 0x3fff){
        					delta ++;
        				}
						setClampedRange(x, delta, x2, anchorY);
						mark = false;
						index[1] = delta;
						index[0] = x;
					}
				}
				if (mark) {
					delta = CellUtil.findEndOfColData(desktop, anchorX, y2) - y2;
					if (y2 + delta > 0x3fff) {
						delta = 0x3fff - y2;
					}
					while((y2 + delta) < 0x3fff && desktop.getColumnWidth(y2 + delta) == 0){
						y2++; 
					}
					setClampedRange(x, anchorY, x2, y2 + delta);
					index[1] = y2 + delta;
					if (changeX == 0) {
						index[0] = anchorX;
					} else {
						index[0] = x2;
					}
				}
        	}
        	
        	// Keeps the active cell on the anchor after the range changed.
        	setCursor(anchorX,anchorY);
        } else {
        	// Without any range the top-left cell is selected.
        	selectAt(0, 0);
        }
        return index;
    }

    /**
     * Set the choose range, clamped to the sheet bounds.
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     */
    private void setClampedRange(int startX, int startY, int endX, int endY)
    {
    	// 0xfffff is 1048575 and 0x3fff is 16383, the last row and column; negatives become 0.
    	// Type 8 and refresh true mean merged cells still widen the range.
    	setRange(Math.max(0, startX),Math.max(0, startY),Math.min(endX, 0xfffff),
    			Math.min(endY, 0x3fff),true, true, 0x08);
    }

    /**
     * Expands the range when isind is set, otherwise moves the cursor.
     * @param changeX
     * @param changeY
     */
    public int[] moveSelectionBy(int changeX, int changeY, boolean isind)
    {
        // isind chooses a one-step range extension over a cursor move without scrolling.
        if (isind) {
            return expandRange(changeX, changeY);
        } else {
        	return locateCursor(changeX, changeY, false, false);
        }
    }

	/**
	 * Returns whether any cell inside the given block is flagged.
	 */
	private boolean anyCellFlagged(int xl, int yt, int xr, int yb){
		// Only form-mode sheets without design bit 1 report locked cells here; everywhere else the
		// answer is false. The first and third arguments bound the rows, the second and fourth the
		// columns.
		SheetModel desktop = view.getSheetModel();
		boolean cell_flag = false;
		if (desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0){
			for(int i = xl; i <= xr; i++){
				for(int j = yt; j <= yb; j++){
					cell_flag = desktop.getCellAttributes(i, j).locked;
					if(cell_flag){
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
    
    /**
     * Expand/Shrink the selection by one step, skipping hidden rows and columns.
     * @return the new edge position {x, y}, or null if a flagged cell blocks the step
     */
    public int[] expandRange(int changeX, int changeY) {
    	// One Shift-arrow step: the edge opposite the anchor moves, shrinking toward the anchor,
    	// and once it would pass the anchor the other edge grows outward instead. A null result
    	// means the new line holds a locked form cell.
    	int n = doors.length;

    	// direction for clampToRanges: 0 lower x, 1 lower y, 2 higher x, 3 higher y
    	int offset = 0;

    	int index[] = new int[2];
        
        SheetModel desktop = view.getSheetModel();
        
        if (n > 0) {
        	int x = doors[activeIndex].getStartRow();
        	int y = doors[activeIndex].getStartColumn();
        	int x2 = doors[activeIndex].getEndRow();
        	int y2 = doors[activeIndex].getEndColumn();
        	Vector r_layout = getOverlappingRanges(doors[activeIndex]);
        	if (changeX != 0) {
				// the range spans the whole sheet and the anchor is inside it
				if (x == 0 && x2 == 0xfffff && anchorX != x && anchorX != x2) {
					index[0] = view.getPaneFirstRow(0);
					index[1] = view.getPaneFirstColumn(0);
					return index;
				}
        		if (changeX < 0) {
        			offset = 0;
        			// clampToRanges moves the new bottom above any merged block it would cut.
        			// Example: rows 3..6 with the anchor on row 3 shrink to 3..5; with the anchor
        			// on row 6 the top grows to row 2 instead.
        			int xx2 = clampToRanges(x2 + changeX, r_layout, offset);
        			if (xx2 < anchorX) {
        				int xx = x + changeX;
        				while(xx > 0 && desktop.isRowHidden(xx)){
        					xx--;
        				}
        				// If the scan ends on a hidden row 0, the range is left unchanged.
        				if(desktop.isRowHidden(xx)) {
        		        	index[0] = x;
        		        	index[1] = y;
        				} else {
							boolean inmerge = anyCellFlagged(xx, y, xx, y2);
        					if(!inmerge) {
        						setClampedRange(xx, y, x2, y2);
        						index[0] = doors[activeIndex].getStartRow();
        					} else {
        						return null;
        					}
        		        	index[1] = y;        					
        				}
        			} else {
        				// skip rows of zero height
        				while(desktop.getRowHeight(xx2) == 0 && xx2 > 0){
        					xx2--;
        				}
						setClampedRange(x, y, xx2, y2);
						index[0] = doors[activeIndex].getEndRow();
						index[1] = y2;
        			}

        		} else {
        			offset = 2;
        			int xx = clampToRanges(x + changeX, r_layout, offset);
        			if (xx > anchorX) {
        				int xx2 = x2 + changeX;
        				while(xx2 < 0xfffff && desktop.isRowHidden(xx2)){
        					xx2++;
        				}
        				if(desktop.isRowHidden(xx2)) {
        		        	index[0] = x2;
        				} else {
							boolean inmerge = anyCellFlagged(xx2, y, xx2, y2);
            				if(!inmerge) {
            					setClampedRange(x, y, xx2, y2);
            					index[0] = doors[activeIndex].getEndRow();
            				} else {
            					return null;
            				}
        				}
    					index[1] = y2;
        			} else {
        				// skip rows of zero height
        				while(desktop.getRowHeight(xx) == 0 && xx < 0xfffff){
        					xx++;
        				}
						setClampedRange(xx, y, x2, y2);
						index[0] = doors[activeIndex].getStartRow();
						index[1] = y;
        			}
        		}
        	}
        	// Columns use the same shrink-then-grow rule with directions 1 and 3, skipping hidden
        	// and zero-width columns.
        	if (changeY != 0) {
				// the range spans the whole sheet and the anchor is inside it
				if (y == 0 && y2 == 0x3fff && anchorY != y && anchorY != y2) {
					index[0] = view.getPaneFirstRow(0);
					index[1] = view.getPaneFirstColumn(0);
					return index;
				}
        		if (changeY < 0) {
        			offset = 1;
        			int yy2 = clampToRanges(y2 + changeY, r_layout, offset);
        			if (yy2 < anchorY) {
        				int yy = y + changeY;
        				while(yy > 0 && desktop.isColumnHidden(yy)){
        					yy--;
        				}
        				if (desktop.isColumnHidden(yy)) {
        					index[1] = y;
        				} else {
							boolean inmerge = anyCellFlagged(x, yy, x2, yy);
        					if (!inmerge) {
        						setClampedRange(x, yy, x2, y2);
        						index[1] = doors[activeIndex].getStartColumn();
        					} else {
        						return null;
        					}
        				}
						index[0] = x;
        			} else {
        				// skip columns of zero width
        				while(desktop.getColumnWidth(yy2) == 0 && yy2 > 0){
        					yy2--;
        				}

						setClampedRange(x, y, x2, yy2);
						index[1] = doors[activeIndex].getEndColumn();
						index[0] = x2;
        			}
        		} else {
        			offset = 3;
        			int yy = clampToRanges(y + changeY, r_layout, offset);
        			if (yy > anchorY) {
        				int yy2 = y2 + changeY;
        				while(yy2 < 0x3fff && desktop.isColumnHidden(yy2)){
        					yy2++;
        				}
        				if (desktop.isColumnHidden(yy2)) {
        					index[1] = y2;
        				} else {
        					boolean inmerge = anyCellFlagged(x, yy2, x2, yy2);
        					if (!inmerge) {
        						setClampedRange(x, y, x2, yy2);
        						index[1] = doors[activeIndex].getEndColumn();
        					} else {
        						return null;
        					}
        				}
						index[0] = x2;
        			} else {
        				// skip columns of zero width
        				while(desktop.getColumnWidth(yy) == 0 && yy < 0x3fff){
        					yy++;
        				}
						setClampedRange(x, yy, x2, y2);
						index[1] = doors[activeIndex].getStartColumn();
						index[0] = x;
        			}
        		}
        	}
        	// A range spanning every row reports the pane's first visible row as its edge, like
        	// the early return above.
        	int x_l = x;
        	int x_r = x2;
        	if (x_l == 0 && x_r == 0xfffff) {
        		index[0] = view.getPaneFirstRow(0);
        	}
        	int y_t = y;
        	int y_b = y2;
        	if (y_t == 0 && y_b == 0x3fff) {
        		index[1] = view.getPaneFirstColumn(0);
        	}
        	
        	setCursor(anchorX, anchorY);
        }
        return index;
    }

	/**
	 * True for a row the cursor must pass over: zero height, or a locked cell in form mode without
	 * design bit 1.
	 */
	private boolean isFreeColumn(SheetModel desktop, int x, int y) {
		if(desktop.getRowHeight(x) == 0) {
			return true;
		}
		
		if(desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 && desktop.getCellAttributes(x, y).locked){
			return true;
		}
		
		return false;
	}

	/**
	 * Column counterpart of isFreeColumn: zero width, or a locked form cell.
	 */
	private boolean isFreeRow(SheetModel desktop, int x, int y) {

		if (desktop.getColumnWidth(y) == 0) {
			return true;
		}
		
		if(desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 && desktop.getCellAttributes(x, y).locked){
			return true;
		}
		
		return false;
	}
    
    /**
     * Move the anchor position by dxDoc, dyDoc.
     *
     * @return the new cursor position {x, y}
     */
    public int[] locateCursor(int dxDoc, int dyDoc, boolean scrollTo, boolean iscurs) {
        // scrollTo tags the move with view state flag 4 and lets merged blocks be stepped over;
        // without it the target is kept inside the active pane's visible cells unless the pane is
        // frozen.
        if (scrollTo)
        	view.setStateFlag(4);
        
        int state = view.getSelectionKind(false);
        
        if (iscurs && state % 2 != 1) {
        	if (!(state == 0 && anchorX == 0xfffff || state == 2 && anchorX == 0)){
	    		if( view.hasStateFlag(16)) {
	    			anchorY = KeyState.getSavedColumn();
	    			resetAnchor();
	    		}
        	}
        }
        
           // Compute new X, Y
        int xTo = anchorX + dxDoc;
        int yTo = anchorY + dyDoc;
        
        SheetModel desktop = view.getSheetModel();
        int[] index = new int[2];
        
        // Inside a merged block the axis not being moved comes from the position remembered by the
        // last scrolling move, so repeated moves through merged blocks keep their line.
        if (scrollTo) {
        	CellRange r1 = CellUtil.findDoorAt(desktop, anchorX, anchorY);
        	if (r1 != null) {
        		if (dxDoc != 0 && anchorCol != -1) {
                    yTo = anchorCol;
        		}
        		if (dyDoc != 0 && anchorRow != -1) {
                    xTo = anchorRow;
        		}
        	}
            // step over the merged block the cursor would land in
			if (r1 != null && r1.contains(xTo, yTo)) {
				if (dxDoc < 0) {
					xTo = r1.getStartRow() - 1;
				}
				if (dxDoc > 0) {
					xTo = r1.getEndRow() + 1;
				}
				if (dyDoc < 0) {
					yTo = r1.getStartColumn() - 1;
				}
				if (dyDoc > 0) {
					yTo = r1.getEndColumn() + 1;
				}
			}
        }
        
        if (xTo > 0xfffff) {
        	xTo = 0xfffff;
        } else if (xTo < 0) {
        	xTo = 0;
        }
        if (yTo > 0x3fff) {
        	yTo = 0x3fff;
        } else if (yTo < 0) {
        	yTo = 0;
        }
        
        boolean rb = false;
        
        // Walks past hidden or locked rows in the move direction. Example: from row 4 moving down
        // with rows 5 and 6 hidden the target becomes row 7. If the walk runs into the sheet edge,
        // it walks back to the nearest usable row, or takes the anchor's row when that row itself
        // is unusable.
        if (dxDoc != 0) {
    		while(isFreeColumn(desktop, xTo, yTo)){
    			xTo += dxDoc > 0 ? 1 : -1;
    			if (xTo > 0xfffff) {
    				xTo = 0xfffff;
    				rb = true;
    				break;
    			} else if (xTo < 0) {
    				xTo = 0;
    				rb = true;
    				break;
    			}
    		}
    		
    		if ( !(isFreeColumn(desktop, anchorX, yTo) && rb)) {
    			while(isFreeColumn(desktop, xTo, yTo)){
    				xTo -= dxDoc > 0 ? 1 : -1;
    				if (xTo > 0xfffff) {
    					xTo = 0xfffff;
    					break;
    				} else if (xTo < 0) {
    					xTo = 0;
    					break;
    				}
    			}
    		} else {
    			xTo = anchorX;
    		}
        }
        
		// Columns use the same walk with isFreeRow.
		if (dyDoc != 0) {
			rb = false;
			while (isFreeRow(desktop, xTo, yTo)) {
				yTo += dyDoc > 0 ? 1 : -1;
				if (yTo > 0x3fff) {
    				yTo = 0x3fff;
    				rb = true;
    				break;
    			} else if (yTo < 0) {
    				yTo = 0;
    				rb = true;
    				break;
    			}
    		}
    		
    		if ( !(isFreeRow(desktop, xTo, anchorY) && rb)) {
    			while(isFreeRow(desktop, xTo, yTo)){
    				yTo -= dyDoc > 0 ? 1 : -1;
    				if (yTo > 0x3fff) {
    					yTo = 0x3fff;
    					break;
    				} else if (yTo < 0) {
    					yTo = 0;
    					break;
    				}
    			}
    		} else {
    			yTo = anchorY;
    		}        	
        }
        
        int hsc = view.getActivePane();
        int freezeFlags = view.getFreezeFlags();
		if (!scrollTo && (((freezeFlags & 8) == 0) ||
				  !SplitterBar.isRowFrozen(hsc))) {

			// Example: a move right that lands outside the pane's visible columns goes to the
			// pane's first visible column instead.
			if (((freezeFlags & 4) == 0) ||
					!SplitterBar.isColumnFrozen(hsc)) {

				// keep the cursor inside the visible part of the pane
				if (dxDoc != 0) {
					int xl = view.getPaneFirstRow(hsc);
					int xr = view.getPaneLastRow(hsc);
					if (xTo < xl || xTo > xr) {
						xTo = xl;
	            	}
	            }
	            if (dyDoc != 0) {
	            	int yt = view.getPaneFirstColumn(hsc);
	                int yb = view.getPaneLastColumn(hsc);
	                if (yTo < yt || yTo > yb) {
	                     yTo = yt;
	                }
	            }
	        }
		}
		
		
		// A scrolling move remembers where it landed for the next move through a merged block.
		if(scrollTo){
			anchorRow = xTo;
			anchorCol = yTo;
		}
		selectAt(xTo,yTo);
		index[0] = xTo;
        index[1] = yTo;

        return index;
    }

	/*
	 * Moves 'value' out of any range in 'list' that it falls into.
	 * dir: 0: lower x; 1: lower y; 2: higher x; 3: higher y
	 */
	private int clampToRanges(int value, Vector list, int dir) {
		// Repeats until no range contains the value, because leaving one merged block can land in
		// another. Lower directions test start <= value < end and higher ones start < value <=
		// end. Example: merged rows 5..8 and value 6 give 4 for dir 0 and 9 for dir 2.
		if (list == null) {
			return value;
		}
		boolean isOverlap = true;
		while (isOverlap) {
			isOverlap = false;

			for (int i = list.size() - 1; i >= 0; i--) {
				CellRange layout = (CellRange) list.get(i);
				int x = layout.getStartRow();
				int y = layout.getStartColumn();
				int x2 = layout.getEndRow();
				int y2 = layout.getEndColumn();
				if (dir == 0){
					if(value < x2 && value >= x) {
						value = x - 1;
						isOverlap = true;
					}
				} else if (dir == 1){
					if(value < y2 && value >= y) {
						value = y - 1;
						isOverlap = true;
					}
				} else if (dir == 2){
					if (value > x && value <= x2) {
						value = x2 + 1;
						isOverlap = true;
					}
				} else if (dir == 3){
					if (value > y && value <= y2) {
						value = y2 + 1;
						isOverlap = true;
					}
				}
			}
		}
		return value;
	}

	// Collects the merged ranges inside the given range, last one first; null if there are none.
	private Vector getOverlappingRanges(CellRange range){
		CellRange[] cellRanges = CellUtil.getDoorsInRect(view.getSheetModel(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
	    Vector clipboardRanges = null;
        if (cellRanges != null && cellRanges.length >= 1) {
            clipboardRanges = new Vector<>();
        	for (int i = cellRanges.length - 1; i >= 0; i--) {
        		clipboardRanges.add(cellRanges[i]);
            }
        }
	    
	    return clipboardRanges;
	}

    /**
     * Select whole sheet.
     */
    public void selectWholeSheet(boolean b, boolean isSelected, boolean deactiveSelection)
    {
         // Refused when protection forbids selecting every cell or the workbook cannot modify the
         // whole-sheet range.
         if (!canSelect(0, 0, 0xfffff,0x3fff))
        {
            return;
        }
        CellRange activeCell = new CellRange(0, 0, 0xfffff, 0x3fff);
        if (!view.getWorkbook().canModify(new CellRange[] {activeCell})) {
            return;
        }
        
        // The old selection is cleared when b is set or isSelected is false.
        if (b || !isSelected) {
            clearSelection();
        }

        // Unless b or deactiveSelection is set, the anchor comes from the view's first cursor
        // item, moved to the top-left of its merged block.
        if (!b && !deactiveSelection) {
        	ActiveCell current = view.getCursorList().getItem(0);
        	
            anchorX = current.getRow();
            anchorY = current.getColumn();
            
            CellRange r = CellUtil.findDoorAt(view.getSheetModel(), anchorX, anchorY);
            if(r!= null){
             	  anchorX = r.getStartRow();
                  anchorY = r.getStartColumn();
            }

        }

        // Type 8 is passed when b is set and 0 otherwise.
        selectionModel.select(activeCell, new Rectangle(0,0,computeFullWidth(),computeFullHeight()),anchorX,anchorY, b? 8 :0);
        loadModel(true);

    }
    
    /**
     * Moves the active cell one step inside the selected ranges, wrapping to the
     * next or previous range and skipping flagged cells.
     */
    public boolean moveActiveRange(int changeX, int changeY){
    	
    	// Returns false when handling is off or the selection is one cell or one merged block, so
    	// the caller can fall back to an ordinary move; returns true once a move inside the
    	// selection is handled.
    	if ((getFlags() & 1) == 0) {
    		return false;
    	}
        // Direction codes shared with moveWithinRange and findFreeSlot: 0 next row, 1 next column,
        // 2 previous row, 3 previous column.
        int coltype;
        if (changeX < 0) {
        	coltype = 2;
        } else if (changeX > 0) {
        	coltype = 0;
        } else if (changeY < 0) {
        	coltype = 3;
        } else if (changeY > 0) {
        	coltype = 1;
        } else {
        	return true;
        }
        
        int n = doors.length;
        if (n <= 0) {
        	return false;
        }
        int index = selectionModel.getActiveIndex();
        CellRange range = doors[index];

        // a single one-cell or merged range leaves nowhere to move to
        if (n == 1 && ((range.getRowCount() == 1 && range.getColumnCount() ==1) || CellUtil.containsAllDoors(view.getSheetModel(),range))) {
        	return false; 
        }
        
        SheetModel desktop = view.getSheetModel();
        boolean handlered = false;        	
        
        // Steps inside the current range and, when it runs off the end, wraps to the next range's
        // first cell or the previous range's last cell; the loop repeats while the anchor sits on
        // a locked form cell.
        do{
        	
        	int xTo, yTo ;            	
        	handlered = moveWithinRange(range, coltype);
        	// Move to next range
           if (!handlered) {
        	   if (coltype == 0 || coltype == 1) {
        		   index = (index + 1) % n;
        		   range = doors[index];     
        		   xTo = range.getStartRow();
        		   yTo = range.getStartColumn();
        	   } else {
        		   if (--index < 0){
        			   index = n - 1;
        		   }
        		   range = doors[index];   
        		   xTo = range.getEndRow();
        		   yTo = range.getEndColumn();
        	   }
        	   
        	   Vector r_layout = getOverlappingRanges(range);
        	   findFreeSlot(r_layout, coltype, range, xTo, yTo);
           }
        } while( desktop.isFormMode() && (desktop.getDesignFlags() & 1) == 0 
        && desktop.getCellAttributes(anchorX, anchorY).locked);
        
        // repaint the area between the old and the new active cell
        int _old_x1 = selectionModel.getAnchorRow();
        int _old_y1 = selectionModel.getAnchorColumn();
        // The clip is the merged span from the old to the new active cell, moved in by 4 and
        // narrowed by 6; the model stores the new active range and anchor before the paint state
        // reloads.
        if (index != selectionModel.getActiveIndex() || _old_x1 != anchorX || _old_y1 != anchorY) {
        	Rectangle clip =    rangeBounds(mergeRange(_old_x1,_old_y1, anchorX, anchorY));
        	clip.x +=4 ;
        	clip.y +=4 ;
        	clip.width -=6 ;
        	clip.height -=6 ;

        	selectionModel.moveTo(index, anchorX, anchorY, clip, true);
        	loadState(true);
        } 
        
        // Border command state follows the new active cell.
        BorderCommand.update(view.getHost(), anchorX, anchorY);
        
    	return true;
    }
    
    /**
     * Moves the anchor one step inside the given range.
     * @param range      current range.
     * @param coltype  direction: 0 next x, 1 next y, 2 previous x, 3 previous y
     * @return whether a free position was found inside the range
     */
    private boolean moveWithinRange(CellRange range, int coltype) {
    	// Example: range rows 2..4 and columns 1..3 with the anchor at (4, 1) and direction 0
    	// steps to (2, 2). From (4, 3) the step gives (2, 4), outside the range, so false is
    	// returned and the caller moves to another range.
    	int x = range.getStartRow();
        int y = range.getStartColumn();
        int x2 = range.getEndRow();
        int y2 = range.getEndColumn();
        
        Vector r_layout = getOverlappingRanges(range);
        boolean boo = false;
         
        int index_x = -1, index_y = -1;
        
        if (coltype == 0) {
        	index_x = anchorX + 1;
        	index_y = anchorY;
        	if (index_x > x2) {
        		index_x = x;
        		index_y = anchorY + 1;
        	}
        } else if (coltype == 1){
        	index_x = anchorX;
        	index_y = anchorY + 1;
        	if (index_y > y2) {
        		index_x = anchorX + 1;
        		index_y = y;
        	}
        } else if (coltype == 2){
        	index_x = anchorX - 1;
        	index_y = anchorY;
        	if (index_x < x) {
        		index_x = x2;
        		index_y = anchorY - 1;
        	}
        } else if (coltype == 3){
        	index_x = anchorX;
        	index_y = anchorY - 1;
        	if (index_y < y) {
        		index_x = anchorX - 1;
        		index_y = y2;
        	}
        } 
        if (index_x >= x && index_x <= x2 && index_y >= y && index_y <= y2) {
        	boo = findFreeSlot(r_layout, coltype, range, index_x, index_y);
        } 
    	
        return boo;
    }

    private Vector pending;

    /**
     * Moves (curX, curY) past merged ranges in the given direction, wrapping within rect, then
     * past zero-height rows and zero-width columns. Succeeds only if the final cell is inside
     * rect, and only then changes the anchor.
     */
    private boolean findFreeSlot(Vector merge, int origX, CellRange rect, int curX, int curY) {
        boolean wrap = false;
        int r1 = rect.getStartRow();
        int c1 = rect.getStartColumn();
        int r2 = rect.getEndRow();
        int c2 = rect.getEndColumn();
        if (merge != null) {
            wrap = true;
        }
        while (wrap) {
            wrap = false;
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                int mr1 = cr.getStartRow();
                int mc1 = cr.getStartColumn();
                int mr2 = cr.getEndRow();
                int mc2 = cr.getEndColumn();
                if (cr.contains(curX, curY)) {
                    // A merged block's top-left is a stop when the block lies wholly inside rect.
                    // Forward directions otherwise jump past the block and wrap to the next column
                    // or row; backward directions either snap to the block's top row or column, or
                    // step one cell at a time when the block crosses rect.
                    boolean inOneDoor = isPartialOverlap(cr, rect);
                    if (curX == mr1 && curY == mc1 && !inOneDoor) {
                        wrap = false;
                        break;
                    }
                    if (origX == 0) {
                        curX = mr2 + 1;
                        if (curX > r2) {
                            curX = r1;
                            ++curY;
                        }
                        wrap = true;
                        continue;
                    }
                    if (origX == 1) {
                        curY = mc2 + 1;
                        if (curY > c2) {
                            curY = c1;
                            ++curX;
                        }
                        wrap = true;
                        continue;
                    }
                    // Moving back a row inside the first column of a block wholly within rect
                    // snaps the cursor to the block's top row and stops there.
                    if (origX == 2) {
                        if (curY == mc1 && !inOneDoor) {
                            curX = mr1;
                            wrap = false;
                            break;
                        }
                        if (!inOneDoor) {
                            curX = mr1 - 1;
                        } else {
                            --curX;
                        }
                        if (curX < r1) {
                            curX = r2;
                            --curY;
                        }
                        wrap = true;
                        continue;
                    }
                    // Moving back a column mirrors this with rows and columns swapped.
                    if (origX != 3) continue;
                    if (curX == mr1 && !inOneDoor) {
                        curY = mc1;
                        wrap = false;
                        break;
                    }
                    if (!inOneDoor) {
                        curY = mc1 - 1;
                    } else {
                        --curY;
                    }
                    if (curY < c1) {
                        curY = c2;
                        --curX;
                    }
                    wrap = true;
                    continue;
                }
            }
        }
        SheetModel model = this.view.getSheetModel();
        // skip hidden rows and columns
        while (model.getRowHeight(curX) == 0) {
            // Skipping stops at row 0 or the last row, even if that row is hidden; columns below
            // stop the same way at 0 and 16383.
            if (curX >= 1048575 || curX <= 0) break;
            if (origX == 0 || origX == 1) {
                ++curX;
                continue;
            }
            if (origX != 2 && origX != 3) continue;
            --curX;
        }
        while (model.getColumnWidth(curY) == 0) {
            if (curY >= 16383 || curY <= 0) break;
            if (origX == 1 || origX == 0) {
                ++curY;
                continue;
            }
            if (origX != 3 && origX != 2) continue;
            --curY;
        }
        if (curX < r1 || curX > r2 || curY < c1 || curY > c2) return false;
        this.anchorX = curX;
        this.anchorY = curY;
        return true;
    }

    /**
     * True when newRange overlaps oldRange without lying entirely inside it.
     */
    private boolean isPartialOverlap(CellRange newRange, CellRange oldRange) {
        if (newRange.getStartRow() >= oldRange.getStartRow() && newRange.getStartColumn() >= oldRange.getStartColumn() && newRange.getEndRow() <= oldRange.getEndRow() && newRange.getEndColumn() <= oldRange.getEndColumn()) {
            return false;
        }
        return newRange.getStartRow() <= oldRange.getEndRow() && newRange.getEndRow() >= oldRange.getStartRow() && newRange.getStartColumn() <= oldRange.getEndColumn() && newRange.getEndColumn() >= oldRange.getStartColumn();
    }

    public void setCursor(int x, int y) {
        setCursorPos(x, y, true);
    }

    /**
     * Does nothing when the cursor is already there; otherwise the model moves it and loadState
     * rebuilds the paint rectangles, firing a change only when scroll is set.
     */
    public void setCursorPos(int x, int y, boolean scroll) {
        if (this.selectionModel.getRow() != x || this.selectionModel.getColumn() != y) {
            this.selectionModel.setCursor(x, y, scroll);
            this.loadState(scroll);
        }
    }

    public int getCursorX() {
        return this.selectionModel.getRow();
    }

    public int getCursorY() {
        return this.selectionModel.getColumn();
    }

    /**
     * Recomputes each range's pixel rectangle in place after sizes change. Whole-sheet,
     * whole-column and whole-row ranges take the full sheet extent on the spanning axis; other
     * ranges reach to the bottom-right of their end cell.
     */
    public void recalcRects() {
        int count = this.doors.length;
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        for (int i = count - 1; i >= 0; --i) {
            // cs holds the start row and rs the start column.
            int cs = this.doors[i].getStartRow();
            int rs = this.doors[i].getStartColumn();
            rect.x = 0;
            rect.y = 0;
            rect.height = 0;
            rect.width = 0;
            rect = this.view.fillCellBounds(rect, 0, cs, rs, false);
            int x = rect.x;
            int y = rect.y;
            int re = this.doors[i].getEndRow();
            int rb = this.doors[i].getEndColumn();
            int w = 0;
            int h = 0;
            if (re == 1048575 && cs == 0 && rb == 16383 && rs == 0) {
                h = this.computeFullHeight();
                w = this.computeFullWidth();
            } else if (re == 1048575 && cs == 0) {
                h = this.computeFullHeight();
                rect = this.view.getCellBounds(0, 0, rb, false);
                w = rect.x + rect.width - x;
            } else if (rb == 16383 && rs == 0) {
                w = this.computeFullWidth();
                rect = this.view.getCellBounds(0, re, 0, false);
                h = rect.y + rect.height - y;
            } else {
                rect = this.view.getCellBounds(0, re, rb, false);
                w = rect.x + rect.width - x;
                h = rect.y + rect.height - y;
            }
            // boundsRects must have at least as many entries as doors; loadModel sizes it that
            // way.
            this.boundsRects[i].x = x;
            this.boundsRects[i].y = y;
            this.boundsRects[i].width = w;
            this.boundsRects[i].height = h;
        }
        this.grabRects = this.computeRects(this.boundsRects, this.anchorX, this.anchorY);
        this.areaRects = this.getNonpositiveRects();
    }

    public void refreshCachedRects() {
        this.areaRects = this.getNonpositiveRects();
    }

    /**
     * Returns the end row of the last range, or 0 without ranges.
     */
    public int getLastRight() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getEndRow();
    }

    /**
     * Returns the end column of the last range, or 0 without ranges.
     */
    public int getLastBottom() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getEndColumn();
    }

    /**
     * Without ranges a new range covering only the origin cell is returned, never null.
     */
    public CellRange getLastDoor() {
        if (this.doors == null || this.doors.length <= 0) {
            return new CellRange(0, 0, 0, 0);
        }
        return this.doors[this.doors.length - 1];
    }

    /**
     * Returns the active range, or a new origin-cell range when activeIndex is past the end.
     */
    public CellRange getSelectedDoor() {
        if (this.doors == null || this.doors.length <= activeIndex) {
            return new CellRange(0, 0, 0, 0);
        }
        return this.doors[activeIndex];
    }

    public boolean isEditing() {
        return selectionModel.isEditing();
    }

    /**
     * Returns the start row of the last range, or 0 without ranges.
     */
    public int getLastLeft() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getStartRow();
    }

    /**
     * Returns the start column of the last range, or 0 without ranges.
     */
    public int getLastTop() {
        int len = this.doors.length;
        return len == 0 ? 0 : this.doors[len - 1].getStartColumn();
    }

    public CellRange[] getDoors() {
        return selectionModel.getRanges();
    }

    public Rectangle[] getRects() {
        return selectionModel.getRects();
    }

    public void setDoorState(boolean flags, int source) {
        this.selectionModel.setState(flags, source);
        this.loadState(true);
    }

    public void selectDoor(CellRange door, int source) {
        this.placeDoor(door, -1, -1, true, source);
    }

    /**
     * The first argument is passed as the row and the second as the column; the cell is grown over
     * its merged block and replaces the selection.
     */
    public void selectAt(int col, int row) {
        CellRange range = this.mergeRange(col, row, col, row);
        this.selectDoorSilently(range, true);
    }

    public void selectDoorSilently(CellRange door, boolean flags) {
        this.placeDoor(door, -1, -1, flags, 8);
    }

    public void moveDoorTo(CellRange door, int src, int targetLeftCol) {
        this.placeDoor(door, src, targetLeftCol, true, 8);
    }

    /**
     * flags and value are the active row and column, where -1 picks the range's top-left; the last
     * argument is the selection type. The model is cleared first, so this replaces the whole
     * selection.
     */
    public void placeDoor(CellRange door, int flags, int value, boolean scroll, int direction) {
        if (door == null) {
            return;
        }
        boolean ok = this.canSelect(new CellRange[]{door});
        if (!ok) {
            return;
        }
        this.view.getInputHandler().setSelectionChanged(true);
        this.selectionModel.clear();
        int left = door.getStartRow();
        int top = door.getStartColumn();
        int right = door.getEndRow();
        int bottom = door.getEndColumn();
        this.applySelection(left, top, right, bottom, flags, value, scroll, direction);
    }

    /**
     * Selects several ranges at once, each grown over merged cells. The first range containing (x,
     * y) becomes active; when none contains it, the last range is active with the anchor at its
     * top-left.
     */
    public void placeDoors(Vector doors, int x, int y, boolean scroll) {
        if (doors == null) {
            return;
        }
        int len = doors.size();
        if (len == 0) {
            return;
        }
        this.clearSelection();
        CellRange[] ranges = new CellRange[len];
        Rectangle[] rects = new Rectangle[len];
        int targetIdx = -1;
        for (int i = 0; i < len; ++i) {
            CellRange r = (CellRange) doors.get(i);
            ranges[i] = this.mergeRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            rects[i] = this.rangeBounds(ranges[i]);
            if (targetIdx != -1 || !ranges[i].contains(x, y)) continue;
            targetIdx = i;
        }
        if (targetIdx < 0) {
            // Type 8 is stored with the ranges.
            this.selectionModel.setRanges(ranges, rects, len - 1, 8);
            this.anchorX = ranges[len - 1].getStartRow();
            this.anchorY = ranges[len - 1].getStartColumn();
            this.loadModel(scroll);
            return;
        }
        CellRange targetRange = ranges[targetIdx];
        int R1 = targetRange.getStartRow();
        int C1 = targetRange.getStartColumn();
        int R2 = targetRange.getEndRow();
        int C2 = targetRange.getEndColumn();
        // 3: whole sheet, 1: all rows, 2: all columns
        int state = 0;
        if (R1 == 0 && R2 == 1048575 && C1 == 0 && C2 == 16383) {
            state = 3;
        } else if (R1 == 0 && R2 == 1048575) {
            state = 1;
        } else if (C1 == 0 && C2 == 16383) {
            state = 2;
        }
        Vector merge = this.view.getSheetModel().getMergedRanges();
        CellRange merged = null;
        // fullSpan starts true, drops to false when merged ranges exist, and returns to true only
        // when the merged block holding the anchor spans every row of a whole-column selection or
        // every column of a whole-row one.
        boolean fullSpan = true;
        if (merge != null && merge.size() != 0) {
            fullSpan = false;
            Iterator iterator = merge.iterator();
            while (iterator.hasNext()) {
                CellRange cr = (CellRange) iterator.next();
                if (!cr.contains(x, y)) continue;
                merged = new CellRange(cr);
                if (state == 1 && cr.getRowCount() == 1048576 || state == 2 && cr.getColumnCount() == 16384) {
                    fullSpan = true;
                }
                break;
            }
        }
        this.anchorX = x;
        this.anchorY = y;
        if (merged != null) {
            this.anchorX = merged.getStartRow();
            this.anchorY = merged.getStartColumn();
        }
        // For whole-row or whole-column selections whose anchor sits in a merged block spanning
        // several lines but not the whole selection, the anchor moves on to the next free cell; if
        // none is free it falls back to the block's top-left.
        boolean autoShift = false;
        if (state == 2) {
            if (merged != null && merged.getStartRow() != merged.getEndRow() && !fullSpan) {
                this.anchorY = this.findNextFreePos(merge, this.anchorX, this.anchorY, false);
                if (this.anchorY > 16383) {
                    this.anchorX = merged.getStartRow();
                    this.anchorY = merged.getStartColumn();
                } else {
                    autoShift = true;
                }
            }
        } else if (state == 1 && merged != null && merged.getStartColumn() != merged.getEndColumn() && !fullSpan) {
            this.anchorX = this.findNextFreePos(merge, this.anchorX, this.anchorY, true);
            if (this.anchorX > 1048575) {
                this.anchorX = merged.getStartRow();
                this.anchorY = merged.getStartColumn();
            } else {
                autoShift = true;
            }
        }
        if (merged != null && !autoShift) {
            // widen the target range to cover the merged cell
            targetRange.setStartColumn(Math.min(merged.getStartColumn(), C1));
            targetRange.setStartRow(Math.min(merged.getStartRow(), R1));
            targetRange.setEndColumn(Math.max(merged.getEndColumn(), C2));
            targetRange.setEndRow(Math.max(merged.getEndRow(), R2));
            rects[targetIdx] = this.rangeBounds(targetRange);
        }
        this.selectionModel.setRanges(ranges, rects, targetIdx, 8);
        CellRange lead = ranges[targetIdx];
        // The cursor is set only when the anchor differs from the active range's top-left.
        if (this.anchorX != lead.getStartRow() || this.anchorY != lead.getStartColumn()) {
            this.setCursorPos(this.anchorX, this.anchorY, false);
        }
        this.loadModel(scroll);
    }

    /**
     * Moves the position past merged ranges that cover it: with horizontal true the row grows past
     * blocks spanning several columns, otherwise the column grows past blocks spanning several
     * rows. Ranges that could still block are kept for another pass, and passes repeat while the
     * position changes. A result beyond the last row or column means no free cell.
     */
    private int findNextFreePos(Vector merge, int sx, int sy, boolean horizontal) {
        if (merge == null) {
            return horizontal ? sx : sy;
        }
        int len = merge.size();
        if (len <= 0) {
            return horizontal ? sx : sy;
        }
        CellRange[] list = new CellRange[len];
        CellRange[] ranges2 = new CellRange[len];
        merge.toArray(list);
        int i = len - 1;
        boolean keep = true;
        int count = 0;
        boolean unchanged = true;
        while (i >= 0) {
            if (horizontal) {
                if (sx > 1048575) break;
                // Example with horizontal true at row 0, column 0, and merges on rows 0..2 and
                // rows 3..4 both over columns 0..1: the first pass moves to row 3 and keeps the
                // second range, the second pass moves to row 5.
                if (list[i].getStartColumn() <= sy && sy <= list[i].getEndColumn() && list[i].getEndRow() >= sx) {
                    if (list[i].contains(sx, sy) && list[i].getBaseStartColumn() != list[i].getBaseEndColumn()) {
                        sx = Math.max(sx, list[i].getEndRow()) + 1;
                        unchanged = false;
                        keep = false;
                    }
                } else {
                    keep = false;
                }
            } else {
                if (sy > 16383) break;
                if (list[i].getStartRow() <= sx && sx <= list[i].getEndRow() && list[i].getEndColumn() >= sy) {
                    if (list[i].contains(sx, sy) && list[i].getBaseStartRow() != list[i].getBaseEndRow()) {
                        sy = Math.max(sy, list[i].getEndColumn()) + 1;
                        unchanged = false;
                        keep = false;
                    }
                } else {
                    keep = false;
                }
            }
            // ranges that may still block the position are checked again in the next pass
            if (keep) {
                ranges2[count++] = list[i];
            } else {
                keep = true;
            }
            if (--i >= 0) continue;
            if (unchanged || count <= 0) break;
            i = count - 1;
            count = 0;
            list = ranges2;
            unchanged = true;
        }
        return horizontal ? sx : sy;
    }

    /**
     * Selects each range through selectRegion without reloading, resets the anchor to (x, y)
     * snapped to the top-left of a merged block containing it, and reloads once at the end.
     */
    public void selectDoors(CellRange[] ranges, int x, int y, boolean scroll) {
        if (ranges == null) {
            return;
        }
        int len = ranges.length;
        this.clearSelection();
        for (int i = 0; i < len; ++i) {
            int r1 = ranges[i].getStartRow();
            int c1 = ranges[i].getStartColumn();
            int r2 = ranges[i].getEndRow();
            int c2 = ranges[i].getEndColumn();
            this.selectRegion(r1, c1, r2, c2, false, 8);
            this.anchorX = x;
            this.anchorY = y;
            Vector merge = this.view.getSheetModel().getMergedRanges();
            if (merge == null || merge.size() == 0) continue;
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                if (!cr.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cr.getStartRow();
                this.anchorY = cr.getStartColumn();
            }
        }
        // The cursor is set to the anchor after merge snapping.
        this.setCursorPos(this.anchorX, this.anchorY, false);
        this.loadModel(scroll);
    }

    /**
     * Selects one range grown over merged cells, then places the cursor at (x, y) snapped to its
     * merged block.
     */
    public void selectDoorAt(CellRange door, int x, int y, boolean scroll) {
        if (door == null) {
            return;
        }
        int r1 = door.getStartRow();
        int c1 = door.getStartColumn();
        int r2 = door.getEndRow();
        int c2 = door.getEndColumn();
        CellRange range = this.mergeRange(r1, c1, r2, c2);
        this.selectDoorSilently(range, false);
        this.anchorX = x;
        this.anchorY = y;
        Vector merge = this.view.getSheetModel().getMergedRanges();
        if (merge != null && merge.size() != 0) {
            for (int k = merge.size() - 1; k >= 0; --k) {
                CellRange cr = (CellRange) merge.get(k);
                if (!cr.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cr.getStartRow();
                this.anchorY = cr.getStartColumn();
            }
        }
        this.setCursorPos(this.anchorX, this.anchorY, false);
        this.loadModel(scroll);
    }

    /**
     * activeIdx outside 0..size-1 makes the last range active; the anchor goes to the active
     * range's top-left.
     */
    public void selectDoorList(Vector doors, int activeIdx, boolean scroll) {
        if (doors == null) {
            return;
        }
        int len = doors.size();
        if (len == 0) {
            return;
        }
        this.selectionModel.clear();
        CellRange[] ranges = new CellRange[len];
        Rectangle[] rects = new Rectangle[len];
        if (activeIdx < 0 || activeIdx >= len) {
            activeIdx = len - 1;
        }
        for (int i = 0; i < len; ++i) {
            CellRange r = (CellRange) doors.get(i);
            ranges[i] = this.mergeRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
            rects[i] = this.rangeBounds(ranges[i]);
            if (i != activeIdx) continue;
            this.anchorX = ranges[i].getStartRow();
            this.anchorY = ranges[i].getStartColumn();
        }
        this.selectionModel.setRanges(ranges, rects, activeIdx, 8);
        this.loadModel(scroll);
        RefreshHelper.refreshSelection(this.view.getDocument(), this.selectionModel.getRanges(), this.view.getScrollRow(), this.view.getScrollColumn());
    }

    /**
     * Empties the model and the paint state without firing a change.
     */
    public void clearSelection() {
        this.selectionModel.clear();
        this.clearState(false);
    }

    /**
     * Applies a fill-handle result to the cells: a drag back inside the range clears the part
     * beyond dragRow or dragCol, a drag outward fills the new rows or columns, and -50 clears the
     * whole range. The view's selection is set to the working block before each clear or fill and
     * to the result afterwards; an active FillResultHandler undo entry then gets the old and new
     * selections.
     */
    private void splitDoor(CellRange inputRange) {
        ChangeList cl;
        Vector undo = this.view.getSelectedRanges();
        int cs = inputRange.getStartRow();
        int rs = inputRange.getStartColumn();
        int ce = inputRange.getEndRow();
        int rb = inputRange.getEndColumn();
        if (this.dragRow == -50) {
            Vector vList2 = new Vector<CellRange>();
            CellRange range3 = new CellRange(cs, rs, ce, rb);
            vList2.add(range3);
            this.view.setSelectedRanges(vList2);
            this.view.clearCells(true, true);
            CellRange range4 = new CellRange(cs, rs, ce, rb);
            vList2.clear();
            vList2.add(range4);
            this.view.setSelectedRanges(vList2);
        } else if (this.dragCol == -50) {
            Vector vList1 = new Vector<CellRange>();
            CellRange range1 = new CellRange(cs, rs, ce, rb);
            vList1.add(range1);
            this.view.setSelectedRanges(vList1);
            this.view.clearCells(true, false);
            CellRange range2 = new CellRange(cs, rs, ce, rb);
            vList1.clear();
            vList1.add(range2);
            this.view.setSelectedRanges(vList1);
        } else if (this.dragRow >= cs && this.dragRow <= ce) {
            Vector vList2 = new Vector<CellRange>();
            CellRange range3 = new CellRange(this.dragRow + 1, rs, ce, rb);
            vList2.add(range3);
            this.view.setSelectedRanges(vList2);
            this.view.clearCells(true, true);
            CellRange range4 = new CellRange(cs, rs, this.dragRow, rb);
            vList2.clear();
            vList2.add(range4);
            this.view.setSelectedRanges(vList2);
        } else if (this.dragCol >= rs && this.dragCol <= rb) {
            Vector vList1 = new Vector<CellRange>();
            CellRange range1 = new CellRange(cs, this.dragCol + 1, ce, rb);
            vList1.add(range1);
            this.view.setSelectedRanges(vList1);
            this.view.clearCells(true, false);
            CellRange range2 = new CellRange(cs, rs, ce, this.dragCol);
            vList1.clear();
            vList1.add(range2);
            this.view.setSelectedRanges(vList1);
        } else if (this.dragRow == -1 && this.dragCol > rb) {
            Vector vList4 = new Vector<CellRange>();
            CellRange range5 = new CellRange(cs, rb + 1, ce, this.dragCol);
            vList4.add(range5);
            this.view.setSelectedRanges(vList4);
            this.view.fillCells(true, false);
            CellRange range6 = new CellRange(cs, rs, ce, this.dragCol);
            vList4.clear();
            vList4.add(range6);
            this.view.setSelectedRanges(vList4);
        } else if (this.dragRow == -1 && this.dragCol < rs) {
            Vector vList5 = new Vector<CellRange>();
            CellRange range7 = new CellRange(cs, this.dragCol, ce, rs - 1);
            vList5.add(range7);
            this.view.setSelectedRanges(vList5);
            this.view.fillCells(true, false);
            CellRange range8 = new CellRange(cs, this.dragCol, ce, rb);
            vList5.clear();
            vList5.add(range8);
            this.view.setSelectedRanges(vList5);
        } else if (this.dragCol == -1 && this.dragRow > ce) {
            Vector vList3 = new Vector<CellRange>();
            CellRange range5 = new CellRange(ce + 1, rs, this.dragRow, rb);
            vList3.add(range5);
            this.view.setSelectedRanges(vList3);
            this.view.fillCells(true, true);
            CellRange range6 = new CellRange(cs, rs, this.dragRow, rb);
            vList3.clear();
            vList3.add(range6);
            this.view.setSelectedRanges(vList3);
        } else if (this.dragCol == -1 && this.dragRow < cs) {
            Vector vList5 = new Vector<CellRange>();
            CellRange range7 = new CellRange(this.dragRow, rs, cs - 1, rb);
            vList5.add(range7);
            this.view.setSelectedRanges(vList5);
            this.view.fillCells(true, true);
            CellRange range8 = new CellRange(this.dragRow, rs, ce, rb);
            vList5.clear();
            vList5.add(range8);
            this.view.setSelectedRanges(vList5);
        }
        this.clearDrag();
        if (!((cl = (ChangeList) EmbedSSUtil.getActiveUndoManager(this.view.getAppContext()).getCurrent()) instanceof FillResultHandler)) return;
        ((FillResultHandler) cl).rangesChanged(undo, this.view.getSelectedRanges());
    }

    /**
     * isBusy reports whether the controller's own drag (the fill handle's, setDragging) is under
     * way; dragEdge, left by the last hit test (resetState after a drop), would refuse the next
     * drag of a block (DropHandler 271). isLocked reports whether dragEdge is nonzero.
     */
    public boolean isBusy() {
        return this.rangeMode;
    }

    public boolean isLocked() {
        return this.dragEdge != 0;
    }

    public boolean isFlagged() {
        return this.dirty;
    }

    /**
     * False draws the single-range frame in black with highlights; true draws it in orange without
     * them.
     */
    private boolean dirty3 = false;
    private static int anchorCol2;
    private static int anchorRow2;
    private static int lastDragKind;
    private static int lastDragMode;
    private static int deltaCol;
    private static int deltaRow;

    /**
     * 5120 combines the first and third button down masks (1024 and 4096); 64 is the Shift mask
     * and 128 the Ctrl mask. Shift picks the insert cursor and Ctrl the copy-fill cursor, and the
     * status text is shown only while a button is held.
     */
    private void updateCursorAndStatus(int modifiers) {
        String status = null;
        int dragMask = modifiers & 5120;
        this.cutMode = (modifiers & 64) != 0;
        this.compact = (modifiers & 128) != 0;
        boolean z = false;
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
            this.view.getFrame().showStatus(this.view.getSheet(), status);
        }
    }

    /**
     * When pane 0 shows the last column, the width ends at that column's right edge; otherwise the
     * view's extent is used, zoomed when the zoom is above 1.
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
     * Height counterpart of computeFullWidth.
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
     * Finishes a fill-handle drag. Ctrl selects fill method 1 and otherwise 0, or the modifiers
     * argument without an event; method 11 goes through RangeFiller. A target holding locked form
     * cells shows a message, and a target the protection forbids is left alone.
     */
    public void commitDrag(MouseEvent e, int modifiers, boolean cancel) {
        int method;
        if (e != null) {
            method = (e.getModifiers() & InputEvent.CTRL_MASK) == 0 ? 0 : 1;
        } else {
            method = modifiers;
        }
        int series = 0;
        // Nothing is filled when the target equals the source, unless a -50 marker calls for the
        // whole-range case.
        boolean sameRange = this.activeTarget.equalsRange(this.doors[0]);
        if (!sameRange && anyCellFlagged(this.activeTarget.getStartRow(), this.activeTarget.getStartColumn(), this.activeTarget.getEndRow(), this.activeTarget.getEndColumn())) {
            MessageBox.showMessage("w11392");
        } else if (this.view.getWorkbook().getProtection().canEdit(new CellRange[]{this.activeTarget})) {
            if (!sameRange || this.dragRow == -50 || this.dragCol == -50) {
                if (method == 11) {
                    series = RangeFiller.fill(this.view.getDocument().getContext(), this.view.getSheet().getContent(), this.activeTarget);
                } else {
                    series = AutoFillTool.fillRange(this.view.getWorkbook(), this.activeTarget, method);
                }
            }
            // series 0 means nothing changed; without cancel the drag just ends here.
            if (series == 0) {
                clearDrag();
                if (!cancel) {
                    return;
                }
            }
            int anchorCol = 0;
            int anchorRow = 0;
            if (!cancel) {
                anchorCol = this.anchorX;
                anchorRow = this.anchorY;
            }
            // After a -50 drag or an empty fill the source stays selected; otherwise the filled
            // target becomes the selection.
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
            // Marquees are cleared only when the target differed from the source.
            if (!(sameRange || this.view.getMarquees() == null)) {
                this.view.clearMarquees();
            }
            clearDrag();
        }
    }

    /**
     * Target for fill-handle mode: the source widened to dragRow or dragCol. Example: source rows
     * 2..6 with dragRow 4 give rows 2..4 and disposed true; dragRow 9 gives rows 2..9 and dragRow
     * 0 rows 0..6, both with disposed false. When both axes are set the column result decides
     * disposed.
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
     * Performs the drop recorded in the static fields. A negative mode derives the operation from
     * the modifiers: 1 move, 2 copy, 8 or 9 insert cut cells, 6 or 7 insert copied cells, where
     * flag 1024 picks 9 and 7; an insert with flag 8 set is cancelled.
     */
    public void applyFillOperation(int mode) {
        int op;
        if (!this.view.getFrame().isBusy()) {
            if (mode < 0) {
                if ((getFlags() & 8) != 0) {
                    clearDrag();
                    return;
                }
                op = !this.insertMode ? this.copyMode ? 2 : 1 : (getFlags() & 1024) != 0 ? this.copyMode ? 7 : 9 : this.copyMode ? 6 : 8;
            } else {
                op = mode;
            }
            DropHandler transfer = this.view.getDropHandler();
            // Here "Col" names the row axis: srcCol, dstCol and width are rows, as the callees take
            // (row, column, rows, columns, target row, target column).
            int srcCol = baseRow;
            int srcRow = baseCol;
            int width = rowSpan + 1;
            int height = colSpan + 1;
            // A block spanning every row or every column keeps its source position on that axis.
            int dstCol = width == 1048576 ? srcCol : dropRow;
            int dstRow = height == 16384 ? srcRow : dropCol;
            // Clamping keeps the block on the sheet: 10 rows dropped at 1048570 start at 1048566
            // and end at 1048575.
            if (dstCol + width > 1048575) {
                dstCol = (1048575 - width) + 1;
            }
            if (dstRow + height > 16383) {
                dstRow = (16383 - height) + 1;
            }
            // Both workbooks are looked up by the drop handler's source names, so cells can move
            // between workbooks.
            Workbook targetBook = this.view.getAppContext().getDocumentManager().find(transfer.getSourceName()).getWorkbook();
            Workbook movingBook = this.view.getAppContext().getDocumentManager().find(DropHandler.getActiveSourceName()).getWorkbook();
            // destRange is the block the target workbook's protection must allow.
            CellRange destRange = new CellRange(dstCol, dstRow, (dstCol + width) - 1, (dstRow + height) - 1);
            if (targetBook.getProtection().canEdit(new CellRange[]{destRange})) {
                boolean crossWorkbook;
                if (targetBook == movingBook && targetBook.getOwner() == movingBook.getOwner()) {
                    crossWorkbook = false;
                } else {
                    crossWorkbook = true;
                }
                boolean wasShared = targetBook.isRecording();
                // Recording is switched off around the operation and restored afterwards, even
                // when no operation runs.
                targetBook.setRecording(false);
                // Within one workbook a drop onto its own position runs only for operation 5.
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
                targetBook.fireEvent(targetBook, targetBook.getEventTarget(), 16777216L);
                targetBook.setRecording(wasShared);
                // A drop in place cancels the pending paste; any other drop clears the marquees.
                if (srcCol == dstCol && srcRow == dstRow) {
                    PasteHandler.cancelPaste(this.view.getAppContext());
                } else {
                    Marquee[] bounds = this.view.getMarquees();
                    if (bounds != null && bounds.length > 0) {
                        this.view.clearMarquees();
                    }
                }
            }
        }
    }

    /**
     * flags here is the argument: bits 0 and 1 give the pane, 16 forces a repaint, 32 updates the
     * tip, and 256 or 512 ask for a thin insert bar. With field flag 8 set the outline covers only
     * the first cell.
     */
    public void updateDragBounds(int flags, int row, int col, int row2, int col2) {
        Rectangle r;
        int x;
        int y;
        int width;
        int height;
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
            // -769 is the complement of 768, clearing both insert bar bits before one is set
            // again.
            this.flags &= -769;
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
            // Dimensions still unknown come from the far cell. Example: rows 2..4 in one column
            // take the cell's width, and the height runs from row 2's top to row 4's bottom.
            if (height < 0 || width < 0) {
                r = this.view.getCellBounds(flags & 3, height < 0 ? row2 : row, width < 0 ? col2 : col, false);
                if (height < 0) {
                    height = (r.y + r.height) - y;
                }
                if (width < 0) {
                    width = (r.x + r.width) - x;
                }
            }
        }
        // Unchanged bounds are not repainted unless forced.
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
     * Repaints the union of the old and new outline areas, so moving the outline also erases it;
     * insert bars grow by 6 on their short side and the tip joins the area. A zero width repaints
     * the stored area once more and forgets it.
     */
    private void repaintDragArea(int area) {
        int x = this.bounds2.x;
        int y = this.bounds2.y;
        int w = this.bounds2.width;
        int h = this.bounds2.height;
        if (w > 0) {
            this.dragArea = area;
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

    /**
     * Tip width is the text width in the small font plus 4 pixels of padding.
     */
    public void updateTip(int area, int row, int col, int row2, int col2) {
        this.label = formatRange(row, col, row2, col2);
        this.bounds3.width = EBeanUtilities.getTextWidth(this.label, font, 0, 0) + 4;
        positionTip(area);
    }

    /**
     * Places the tip 5 pixels right of and below the outline's bottom-right corner and pulls it
     * back when it would pass the visible area. Example: visible width 800, outline right edge 780
     * and tip width 60 give x 785, an overflow of 46 and a final x of 739.
     */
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

    /**
     * -779 is the complement of 778, clearing bits 2, 8, 256 and 512. The view is repainted only
     * when an outline was shown.
     */
    public void clearDrag() {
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
     * Without a point, returns s when flag 1024 is set and e otherwise. With a point, and only
     * while a tip is shown, commands 555 and 556 are enabled from e and s, drag state is reset,
     * and the drop menu opens there.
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
        // As in applyFillOperation, "Col" names the row axis: endCol is the drop's last row.
        int endCol = dropRow + rowSpan;
        int endRow = dropCol + colSpan;
        int endCol2 = baseRow + rowSpan;
        int endRow2 = baseCol + colSpan;
        // e is refused when the block ends on the last row, or when on the same sheet the drop
        // overlaps the source's columns without starting below its last row, except for a drop
        // straight above in the same start column. s applies the same rule with rows and columns
        // swapped.
        if (endCol == 1048575) {
            e = false;
        } else if (!(!within || endRow < baseCol || dropCol > endRow2 || dropRow > endCol2 || (dropCol == baseCol && dropRow < baseRow))) {
            e = false;
        }
        if (endRow == 16383) {
            s = false;
        } else if (!(!within || endCol < baseRow || dropRow > endCol2 || dropCol > endRow2 || (dropRow == baseRow && dropCol < baseCol))) {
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
        this.view.getAppContext().getCommandState().setEnabled(555, e);
        this.view.getAppContext().getCommandState().setEnabled(556, s);
        resetState(point);
        repaintDragArea(this.dragArea);
        new ContextMenu(this.view.getDocument()).show(10, this.view, point.x, point.y);
        return true;
    }

    /**
     * Snaps the pointer to the frame's right or bottom edge while it is within half of the next
     * cell, then compares its distances from the frame. Inside on exactly one axis, the answer is
     * whether it is inside vertically; inside on both, a single column answers false and a single
     * row true; otherwise true when the horizontal distance is larger.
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
        // c2 is reused from here on as the vertical distance.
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
     * Returns the step a fill should use: when the range tiles exactly with blocks the size of the
     * merged block at its top-left, that block's width or height, otherwise the range's. Example:
     * 6 rows by 2 columns tiled by 2x2 merges gives 2; 5 rows gives 5, since 5 is not a multiple
     * of 2.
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
     * With source set the target resets to the source. Otherwise the edge opposite the dragged one
     * stays on anchorRange and the target runs to dragRow or dragCol, flipping past that edge.
     * Example: anchorRange rows 4..8 dragged by the top edge to row 2 gives rows 2..8, and to row
     * 10 gives rows 8..10.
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

    /**
     * Forwards its arguments unchanged; trackDrag reads them as pane, row, column and pointer x
     * and y.
     */
    private boolean hitTestHandle(int modifiers, int x, int y, int margin, int thickness) {
        return trackDrag(modifiers, x, y, margin, thickness);
    }


	private static Font tipFont = font;

	/**
	 * True while setDragging has put the controller in fill-handle mode; isBusy reports it and
	 * release commits the drag.
	 */
	private boolean rangeMode;

	private Rectangle[] rangeOutlineRects; 

	/**
	 * Recomputes the target for the current pointer. detectEdge reports column movement (1), row
	 * movement (-1) or none (0); while the pointer lies within the range, the row or column moves
	 * one back before the middle of its cell and one forward past it, and the view's active cell
	 * follows.
	 */
	private boolean trackDrag(int pane, int row, int col, int x, int y) {
		// Reset the drag target
		dragRow = -1;
		dragCol = -1;
		CellRange range = activeTarget;
		int top = range.getStartRow();
		int bottom = range.getEndRow();
		int left = range.getStartColumn();
		int right = range.getEndColumn();
		// the selection's rectangle (the drag part's outerRects5)
		Rectangle outer = grabRects[0];
		
		if (outer == null) {
			return false;
		}
		
		Point pos = CellUtil.getHitPoint(view, x, y);
		int m =  detectEdge(top, bottom, left, right, outer, pos.x, pos.y);
		anchorPoint = pos;
		if (m == 0) {
			return false;
		}
		if (m == 1) { // Horizontal drag
			int c = col;
			// Pointer lies within the range's horizontal extent
			boolean p = pos.x > outer.x && pos.x < outer.x + outer.width;
			int start = view.getColumnX(pane, col, true);
			int w = view.getColumnWidth(col);
			if (p) {
				if (x < start + w / 2) {
					c--;
				} else if (x > start + w / 2) {
					c++;
				}
			}
			
			// Columns beyond the last one become 16383.
			if (c > 16383 || c == -2) {
				c = 16383;
			}
			dragCol = c;

			view.setActiveCell(pane, view.getActiveRow(pane), dragCol);
		} else {
			int r = row;
			boolean p = pos.y > outer.y && pos.y < outer.y + outer.height;
			int start = view.getRowY(pane, row, true);
			int w = view.getRowHeight(row);
			if (p) {
				if (y < start + w / 2) {
					r--;
				} else if (y > start + w / 2) {
					r++;
				}
			} 
			
			if (r > 1048575 || r == -2) {
				r = 1048575;
			}
			dragRow = r;
			view.setActiveCell(pane, dragRow, view.getActiveColumn(pane));
		}
		
		// the fill handle's drag (rangeMode) covers the source and the rows or columns dragged
		// over, above or left of it too (as MergeArea.tryExtend takes a fill up or left)
		if (rangeMode) {
			clampDragToSource();
		} else {
			adjustRangeToAnchor(pane, false);
		}
		
		// In fill-handle mode the target is grown over merged cells and the outline repainted when
		// its bounds change; otherwise the live selection is resized to the target.
		if (rangeMode) {
			int r1 = activeTarget.getStartRow();
			int r2 = activeTarget.getEndRow();
			int c1 = activeTarget.getStartColumn();
			int c2 = activeTarget.getEndColumn();
			if (r1 < 0 || c1 < 0 || r1 > 1048575
					|| c1 > 16383 || r2 < 0 || c2 < 0
					|| r2 > 1048575 || c2 > 16383) {
				return false;
			}
			activeTarget = mergeRange( r1, c1, r2, c2);
			Rectangle b = rangeBounds(activeTarget);
			if(!b.equals(bounds2)) {
				bounds2 = b;
				repaintDragArea(pane);
			}
		} else {
            if (!activeTarget.isSameRange(doors[0])) {
	            selectDoorSilently( activeTarget, true);
            }
			return true;
		}
		return true;
	}
	
	/**
	 * Each edge has a sticky zone from half the cell outside it to half the cell inside it. A
	 * pointer outside every zone reports column movement (1) or row movement (-1), unless compared
	 * with the previous point it is moving back toward the range, which reports 0.
	 */
	private int detectEdge(int top, int bottom, int left, int right, Rectangle bounds, int x, int y) {
		if (dragEdge == 2 || dragEdge == 4 || dragEdge == 5
                 || dragEdge == 6 || (top == 0 && bottom == 1048575)) {
			// Column edges
			int l = bounds.x;
			int r = bounds.x + bounds.width;

			int leftLow = l - (left > 0 ? view.getColumnWidth(left - 1) / 2 : 0);
			int leftHigh = l + (left < 16383 ? view.getColumnWidth(left) / 2 : 0);
			int rightLow = r - (right > 0 ? view.getColumnWidth(right) / 2 : 0);
			int rightHigh = r + (right < 16383 ? view.getColumnWidth(right + 1) / 2 : 0);

            // Example: frame x 100 width 160, with a right column 80 wide and the next 60 wide,
            // gives a right zone of 220..290; a pointer at 300 reports 1 unless the previous point
            // was further right.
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
			
			int topLow = t - (top > 0 ? view.getRowHeight(top - 1) / 2 : 0);
			int topHigh = t + (top < 1048575 ? view.getRowHeight(top) / 2 : 0);
			int bottomLow = b - (bottom > 0 ? view.getRowHeight(bottom) / 2 : 0);
			int bottomHigh = b + (bottom < 1048575 ? view.getRowHeight(bottom + 1) / 2 : 0);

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
		if(this.rangeMode != selection) {
			this.rangeMode = selection;
        if (selection) {
				adjustRangeToAnchor( view.getActivePane(), true);
				bounds2 = rangeBounds(activeTarget);
				repaintDragArea( view.getActivePane());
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
			label = RangeTextUtil.getRangeText(view.getWorkbook(), activeTarget, compact);
			if (label != null && label.length() > 30) {
				label = label.substring(0, 30) + "...";
			}
		}
		if (label != null) {
			label = label.replace('\n', ' ');
			bounds3.width = EBeanUtilities.getTextWidth(label, tipFont, 0, 0) + 4;
			positionTip(pane);
		}
	}

	/**
	 * Draws the drop outline with the thick stroke, mirrored around width when the boolean is set.
	 * Flag 512 draws a horizontal insert bar with end ticks, 256 a vertical one, otherwise a gray
	 * frame.
	 */
	private void paintHandle(Graphics graphics, Rectangle rect, int width, boolean leftToRight) {
		if (rect.width == 0 && this.dragRow != -50 && this.dragCol != -50) {
			return;
		}

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setStroke(thickStroke);
		
		int x = rect.x;
		
		if (leftToRight) {
			x = width - x - rect.width + 1;
		}
		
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
			// When a top-left drag shrinks the source, XOR-filling the source and then the target
			// leaves only the part being removed highlighted, because their overlap is inverted
			// twice.
			if (dragEdge == 5 && disposed) {
				g2d.setXORMode(Color.WHITE);
				int xx;
				xx = grabRects[0].x;
				if (leftToRight) {
					xx = width - xx - grabRects[0].width + 1;
				}
				g2d.fillRect(xx, grabRects[0].y, grabRects[0].width, grabRects[0].height);
				g2d.fillRect(x, rect.y, rect.width, rect.height);
			}
		}
		
		g2d.setStroke(thinStroke);
	}

	/**
	 * The tip is a box 16 pixels tall with light top and left edges and black bottom and right
	 * edges, with the text inset by 2.
	 */
	private void paintTip(Graphics graphics, int width, boolean leftToRight) {
		int x = bounds3.x;
		if (x == -1) {
			return;
		}
		int y = this.bounds3.y;
		
		if (leftToRight) {
			x = width - x - bounds3.width;
		}
		
		graphics.setColor(UIConstants.TOOLTIP_BACKCOLOR);
		graphics.fillRect(x, y, bounds3.width, 16);
		
		// Left and top edges
		graphics.setColor(Color.lightGray);
		graphics.drawLine(x, y, x, y + 16);
		graphics.drawLine(x, y, x + bounds3.width, y);

		// Bottom edge
		graphics.setColor(Color.black);
		graphics.drawLine(x, y + 16, x + bounds3.width, y + 16);

		// Right edge
		graphics.drawLine(x + bounds3.width, y, x + bounds3.width, y
				+ 16);
		
		EBeanUtilities.paintText(graphics, label, x + 2, y + 2, tipFont, 0);
	}

	/**
	 * Constructs the address string to be displayed.
	 */
	private String formatRange(int startRow, int startColumn, int rowCount,
			int colCount) {
		String range = "";
		if (EmbedSSUtil.isR1C1Style()) {
			int dz = view.getSheetModel().getCursorColumn();
			range = AddressFormatter.format(startRow, startColumn, rowCount, colCount, view.getSheetModel().getCursorRow(), dz);
		} else {
            range = ValueUtil.toAddress( startRow, startColumn, rowCount, colCount);
		}
		return range;
	}
	
	public int getMaxRow() {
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
		// Example: setFlags(8) sets bit 8 and setFlags(~8), which is -9, clears it; 0 is not
		// positive, so setFlags(0) clears every bit.
		flags = flag > 0 ? flags | flag : flags & flag;
	}

	/**
	 * Gets the flags, without bit 1 on a protected sheet that lacks option bit 2.
	 * 
	 * @return flags
     */
	public int getFlags() {
		// handleMouse, getNonpositiveRects and moveActiveRange all stop when bit 1 is missing, so
		// such a protected sheet disables them.
		SheetModel table = view.getSheetModel();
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
		if (view.getCellEditor() != null && view.getCellEditor().isEditing()) {
			return;
		}
        // Several ranges, a range equal to its first cell's merged range, or a range whose cells
        // belong to different merged ranges are all replaced by a whole-sheet selection. Otherwise
        // the first cell's merged range is selected with the anchor kept.
        if (doors.length > 1) {
			selectWholeSheet(true, false, false);
			return;
		}
		SheetModel table = view.getSheetModel();
        CellRange r = doors[0];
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

	/**
	 * Releases the selection model and drops references; methods that read the view or the model
	 * cannot run afterwards.
	 */
	public void dispose() {
		selectionModel.release();
		selectionModel = null;
		
		this.view = null;
		doors = null;
		areaRects = null;
		bounds2 = null;
		columnWidths = null;
		bounds2 = null;
		activeTarget = null;
		rangeOutlineRects = null;
	}
	
	/**
	 * -1 in both stops locateCursor from substituting a remembered line when moving through merged
	 * blocks.
	 */
	public void resetAnchor() {
		anchorRow = -1;
		anchorCol = -1;
	}
}
