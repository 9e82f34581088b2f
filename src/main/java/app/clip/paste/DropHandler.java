/*
 * Routes drag-and-drop on a spreadsheet view to one of several paths: pivot drags go to a lazily
 * created PivotDropHandler, shape drags go to the ShapeDragHandler delegate, sheet-tab drags go to
 * the tab bar, and cell-range, text and file drags are handled here. A cell drag starts through
 * event 271 in handleEvent, which records the source sheet, range and read-only state. dragOver
 * and event 768 then keep packedPos, the target row and column packed into one long, current. drop
 * reads packedPos and pastes the carried ClipItem, sheet list or text. dragDropEnd and event 1028
 * clear the shared drag state, and ObjectTransferable carries a workbook and its selected sheets
 * for tab drags.
 */
package app.clip.paste;

import app.cell.comment.ViewScroller;
import app.sheet.select.CellDragController;
import app.input.SheetView.SheetTabBar;
import app.persist.CellStore;
import base.draw.DrawOptions;
import base.draw.ShapeDragHandler;
import base.draw.ShapeMover;
import app.draw.group.GroupShape;
import app.ss.util.EmbedSSUtil;
import b.a2.j.paste.RangeAssistant;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import emo.doors.CellRange;
import emo.doors.FilterContext;
import emo.doors.WorkbookContext;
import emo.doors.undo.ChangeList;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.ss.dialog.pivot.PivotDropHandler;
import emo.sheet.RangeOps;
import emo.sheet.layout.DoorLayoutUtil;
import emo.system.AppContext;
import emo.system.ClipTransferable;
import emo.system.DragDropAdapter;
import emo.system.DragDropHandler;
import emo.system.DragDropSupport;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 拖放处理
 */
public class DropHandler extends DragDropAdapter {

	/**
	 * View this handler serves; almost every method dereferences it, and dispose sets it to null,
	 * so nothing may run on this handler after dispose.
	 */
	private app.input.SheetView sheet;    //工作表
	/**
	 * Set to this sheet when a cell drag starts here (event 271) and cleared in dragDropEnd; drop
	 * compares it with sheet to tell a drag inside this sheet from one arriving from elsewhere.
	 */
	private app.input.SheetView dragSource;  //拖动源工作表

	/**
	 * Last view that took a cell drop, exposed through getDropSheet.
	 */
	private app.input.SheetView dropSheet;   //拖放目标
	/**
	 * Range captured from the first selection at drag start; createTransferable builds the range
	 * clip from it.
	 */
	private CellRange cellRange;    //拖放的Range

	private Insets margins = new Insets(0, 0, 0, 0);
	private DragDropHandler delegate;
	private PivotDropHandler pivotHandler;

	/**
	 * When true, drop only asks the drag controller to check the target and sets bit 1 of
	 * dropFlags instead of pasting; reset in dragDropEnd.
	 */
	private boolean readOnly;     //源工作表的范围是否只读
	/**
	 * Row in the high 32 bits and column in the low bits, read back through a char cast; -1 means
	 * no target yet. Example: row 5, column 3 is (5L << 32) | 3.
	 */
	private long packedPos;  //经行列压缩后的位置
	/**
	 * Bit 1, set by a read-only drop, stops event 1028 from clearing the drag controller's
	 * feedback.
	 */
	private int dropFlags;  //拖放操作标志
	/**
	 * Last tracked point after the header shift; event 524 reuses it to recompute the target
	 * without a new mouse point, and exit and cleanup set it to null.
	 */
	private Point lastPoint;
	/**
	 * Cursor picked in updateDropLocation and returned for event 1032.
	 */
	private Cursor dragCursor;

	/**
	 * Static, so it is shared by every handler: the workbook name of the most recent cell-drag
	 * source.
	 */
	private static String activeSourceName;
	private String sourceName;  //拖放目标工作簿名称
	/**
	 * Holds only when the delegate also allows drag (see setDragActive); lets event 271 accept a
	 * drag started on selected shapes.
	 */
	private boolean dragActive;  //点在图形上启动拖动标志

	/**
	 * Each registers this handler on one component, namely the sheet, its shape view and the tab
	 * bar; handleEvent compares event sources with them, and dispose releases all three.
	 */
	private DragDropSupport sheetDelegate, viewDelegate, dataDelegate;

	/**
	 * 构造函数
	 */
	public DropHandler(app.input.SheetView sheet) {
		this.sheet = sheet;
		sheetDelegate = new DragDropSupport(sheet, this);
		delegate = new ShapeDragHandler(sheet.getShapeLayer().getView(), this);
		viewDelegate = new DragDropSupport(sheet.getShapeLayer().getView(), this);
		dataDelegate = new DragDropSupport(sheet.getTabBar(), this);
	}

	/**
	 * With a delegate present, the flag stays true only if the delegate allows drag as well.
	 */
	public void setDragActive(boolean dragActive) {
		if (delegate == null) {
			this.dragActive = dragActive;
		} else {
			this.dragActive = dragActive && delegate.allowsDrag();
		}
	}

	/**
	 * 返回是否支持拖放操作
	 */
	public boolean supportsDrop() {
		return true;
	}

	/**
	 * 处理拖放状态中鼠标弹起
	 *
	 * @return 返回是否成功处理此操作
	 */
	@Override
	public boolean drop(DropTargetDropEvent event) {

		// Tries the paths in a fixed order, each returning: external file lists, pivot drops,
		// drops on shapes, shape drags, object drags, same-sheet cell drags, sheet tabs, ClipItem
		// pastes and finally plain text. Any exception while reading or pasting the data yields
		// false.
		Workbook book = sheet.getWorkbook();
		WorkbookContext context = book.getContext();
		Point p = event.getLocation();
		// Files and pictures dropped from outside go into the drop cell as one undo step.
		if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			try {
				return sheet.dropFiles((java.util.List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor), p);
			} catch (Exception ex) {
				return false;
			}
		}

		// Mirrors x for right-to-left sheets, e.g. width 800 and x 100 gives 700; this is skipped
		// when an object drag owns the coordinates.
		if (sheet.isRightToLeft() && getDragObject() == null && getDragOwner() == null) {
			p.x = sheet.getWidth() - p.x;
		}
		// 处理透视表
		if (getDropState() > 0) {
			return getPivotHandler().dropAt(p);
		}

		// 处理在SpShape上的拖放
		if (dragSource == null && dropOnShape(event)) {
			context.getApp().getSheetSwitcher().activate(context, sheet);
			return true;
		}
		// For sources other than sheet views and panes, focus and activation happen before the
		// delegate drop; for those two types they happen after it.
		if (isDragging()) {
			if (dragSource != sheet && !(DragDropSupport.getDragSource() instanceof app.cell.comment.SheetPane)
					&& !(DragDropSupport.getDragSource() instanceof app.input.SheetView)) {
				sheet.getSheetPane().requestFocusInWindow();
				context.getApp().getSheetSwitcher().activate(context, sheet);
			}
			boolean result = delegate.drop(event);
			if (dragSource != sheet && (DragDropSupport.getDragSource() instanceof app.input.SheetView
					|| DragDropSupport.getDragSource() instanceof app.cell.comment.SheetPane)) {
				sheet.getSheetPane().requestFocusInWindow();
				context.getApp().getSheetSwitcher().activate(context, sheet);
			}
			sheet.getAutoScroller().stop();
			return result;
		}

		// 准备拖放信息
		dragActive = false;
		if (dragSource != sheet)
			context.getApp().getSheetSwitcher().activate(context, sheet);
		if (getDragObject() != null && getDragOwner() != null) {
			boolean result = super.drop(event);
			sheet.getAutoScroller().stop();
			return result;
		}

		// 处理单元格拖动复制或移动
		dropSheet = sheet;
		sourceName = sheet.getWorkbook().getName();
		sheet.setDragMarker(-1);

		DropTargetContext dtc = event.getDropTargetContext();
		Component c = dtc.getComponent();
		if (c != sheet)
			p = SwingUtilities.convertPoint(c, p, sheet);
		// Unpacks the target cell; a negative packedPos (no target found) falls back to cell 0,0.
		int row = (int) (packedPos >> 32);
		char column = (char) (packedPos);
		if (packedPos < 0) {
			row = 0;
			column = 0;
		}

		// A read-only source never pastes; bit 1 of dropFlags records that the controller accepted
		// the target, which event 1028 reads later.
		if (this.readOnly) {
			if (this.sheet.getDragController().checkDropTarget(dragSource, p)) {
				dropFlags |= 1;
			}
			return true;
		}

		// A drop back onto the source sheet is finished by the drag controller itself, not by a
		// paste.
		if (sheet == dragSource) {
			sheet.getDragController().applyFillOperation(-1);
			sheet.getDragController().clearDrag();
			sheet.getDragController().resetState(p);
			return true;
		}

		try {
			// 获得拷贝信息
			Transferable trans = event.getTransferable();
			// ObjectTransferable returns itself for OBJECT_FLAVOR, so the branch below serves
			// sheet-tab drags.
			Object data = trans.getTransferData(DragDropSupport.OBJECT_FLAVOR);
			if (data instanceof ObjectTransferable) {
				ObjectTransferable model = (ObjectTransferable) data;

				// A negative insert index from the tab bar means there is no slot, and the drop
				// counts as done.
				int rowHdStart = this.sheet.getTabBar().getDropIndex();
				this.sheet.getTabBar().finishDrag(true);
				if (rowHdStart < 0) {
					return true;
				}
				// Ctrl held selects copy (mode 1 below), otherwise move.
				boolean bMove = (DragDropSupport.modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
				Workbook sourceBook = model.getModel();
				// Within one workbook sheets are reordered or duplicated directly; across
				// workbooks they go through RangeOps, but only after the layout check (copy only)
				// and the editability check pass.
				if (book == sourceBook) {
					if (bMove) {
						book.copySheetsTo(rowHdStart);
					} else {
						book.moveSheetsTo(rowHdStart);
					}
				} else {
					if (bMove) {
						if (!DoorLayoutUtil.canCopySheet(sourceBook, book))
							return true;
					}
					WorkbookContext doc = book.getContext();
					if (!CellStore.isEditable(doc, 0))
						return true;
					// Mode 1 copies and 2 moves; the insert index is 0 when the target shows no
					// sheet tabs.
					RangeOps.copyRangesChecked(sourceBook, model.getSelections(),
							book, book.hasSheetTabs() ? rowHdStart : 0,
							bMove ? 1 : 2,
							false);
				}
				return true;
			}
			//处理单元格拖动复制
			SheetModel sheetModel = sheet.getWorkbook().getActiveSheet();
			// Gathers the undo entries of the paste so they commit as one step.
			ChangeList changeList = new ChangeList();

			if (data instanceof ClipTransferable) {
				ClipItem clip = ((ClipTransferable) data).getClipItem();
				if (clip.getDataBinder() != null) {
					int clipType = clip.getSourceObjectType();
					// The paste targets the active sheet only, and its one selection is the single
					// cell at the unpacked position.
					int[] clipRL = {sheetModel.getIndex()};

					CellRange range = new CellRange(row, column, row, column);
					Vector selAll = new Vector();
					selAll.add(range);
					// Source types 0, 1, 2 and 5 each use their own paste routine; any other value
					// pastes nothing but still commits the empty list and runs the embed step.
					switch (clipType) {
						case 0: {
							// 目标单元格非空时提示是否覆盖
							if (context.getApp().getSettings().isOverwriteWarning()) {
								RangeAssistant assistant = (RangeAssistant) clip.getAssistant();
								int rowCount = assistant.getRowCount();
								int colCount = assistant.getColumnCount();
								// Scans the clip-sized block from its far corner. The first
								// non-empty cell shows the overwrite prompt once, and x = -1 with
								// break ends both loops. Example: a 2 by 3 clip at row 4, column 1
								// checks rows 4–5 and columns 1–3. Answer 2 cancels, reactivates
								// the source sheet and returns false.
								for (int x = rowCount - 1; x >= 0; x--) {
									for (int y = colCount - 1; y >= 0; y--) {
										if (sheetModel.getCell(row + x, column + y) != null) {
											sheet.getDragController().clearDrag();
											this.sheet.showRanges(selAll);

											if (MessageBox.show("w20121") == 2) {
												if (this.sheet != dragSource)
													context.getApp().getSheetSwitcher().activate(context, dragSource);
												return false;
											}
											x = -1;
											break;
										}
									}
								}
							}
							// Suppression is on for move drops, and finally always resets it, so a
							// failing paste cannot leave it set.
							PasteHandler.setSuppressed(event.getDropAction() == DnDConstants.ACTION_MOVE);
							try {
								changeList.addAll(PasteHandler.pasteClip(book, sheetModel, clipRL, selAll, clip, (byte) -1, this.sheet));
							} finally {
								PasteHandler.setSuppressed(false);
							}
							this.sheet.refresh();
							break;
						}
						case 1: {
							this.sheet.getShapeLayer().deSelectAll();
							this.sheet.refresh();
							changeList.addAll(PasteHandler.pasteAllSheets(book, clipRL, selAll, clip, this.sheet));
							this.sheet.selectRange(range);
							this.sheet.repaint();
							break;
						}
						case 2: {
							changeList.addAll(PasteHandler.pasteSequence(clip, book, selAll, clipRL, this.sheet, false));
							this.sheet.selectRange(range);
							this.sheet.refresh();
							this.sheet.repaint();
							break;
						}
						case 5: {
							changeList.addAll(PasteHandler.pasteEach(book, clipRL, selAll, clip, this.sheet));
							this.sheet.selectRange(range);
							this.sheet.refresh();
							this.sheet.repaint();
							break;
						}
					}
				}
				changeList.commit();
				// Sheet order of the source workbook, when the filter context finds it by binder
				// name, is passed with the target's order to the embed step; otherwise null is
				// passed.
				int[] oldCp = null;
				AppContext wc = book.getContext().getApp();
				FilterContext fc = wc.getFilterContext();
				if (fc.find(clip.getSourceBinderName()) != null) {
					if (fc.find(clip.getSourceBinderName()).getWorkbook() != null) {
						oldCp = fc.find(clip.getSourceBinderName()).getWorkbook().getSheetOrder();
					}
				}
				EmbedSSUtil.applyEmbed(wc, changeList, "拖放", clip.getSourceBinderName(), book.getName(),
						oldCp, book.getSheetOrder(), true, false, false);
			} else {
				// 文本数据拖放
				Workbook data2text = sheet.getWorkbook();
				// Plain text goes through a PasteCommand built from the workbook id and the active
				// sheet index, not through the unpacked target cell.
				DataFlavor flavor = DataFlavor.stringFlavor;
				String clipboard = (String) trans.getTransferData(flavor);
				if (clipboard != null) {
					String uniqueID = data2text.getId();
					PasteCommand pCommand = new PasteCommand(uniqueID, sheetModel.getIndex(), 0, 0, clipboard, "正在拖放");
					pCommand.paste(sheet.getAppContext());
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canImport(Transferable transferable) {
		// The delegate checks only shape drags; this class accepts every other transferable and
		// sorts it out in drop.
		if (isDelegated()) {
			return delegate.canImport(transferable);
		} else {
			return true;
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

		// Reset on each entry so a target or flag from an earlier drag cannot carry into this one.
		packedPos = -1;
		dropFlags = 0;
		if (!isDropAllowed()) {
			return;
		}
		// 处理透视表
		if (getDropState() > 0) {
			getPivotHandler().dragEnter(dtde);

			return;
		} else if (isDragging()) {
			sheet.getAutoScroller().start();

			delegate.dragEnter(dtde);

			return;
		}

		// 处理单元格拖动复制或移动
		if (getDragObject() != null && getDragOwner() != null) {
			// 初始化自动滚动线程
			sheet.getAutoScroller().start();
		}
		// Tab drags only show the insert marker and skip the base-class handling.
		if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			sheet.getTabBar().dragEnterAt(dtde.getLocation());
			return;
		}

		super.dragEnter(dtde);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {

		if (!isDropAllowed()) {
			return;
		}
		// Forgetting the point makes the next updateDropLocation pick the cursor again.
		lastPoint = null;
		// 处理透视表
		if (getDropState() > 0) {
			getPivotHandler().dragExit(dte);

			return;
		} else if (isDelegated()) {
			delegate.dragExit(dte);
			// 停止自动滚动
			sheet.getAutoScroller().stop();

			return;
		}

		if (getDragObject() != null && getDragOwner() != null) {
			super.dragExit(dte);
			// 停止自动滚动
			sheet.getAutoScroller().stop();

			return;
		}
		// A tab drag that leaves the view ends without moving sheets.
		if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			sheet.getTabBar().finishDrag(false);
		}
	}

	/**
	 * A null point reuses lastPoint, as event 524 does. The cursor is chosen only on motion or on
	 * the first point, and feedback is redrawn on motion or when the packed cell changes, so
	 * hovering inside one cell causes no repaint. Points from the SheetPane are shifted by the
	 * header size and stored shifted in lastPoint.
	 */
	private void updateDropLocation(Point point, boolean fromMotion) {
		if (point == null && (point = lastPoint) == null) {
			return;
		}
		CellDragController dragControl = this.sheet.getDragController();
		if (dragSource != null && (fromMotion || lastPoint == null)) {
			dragCursor = dragControl.chooseCursor(readOnly, DragDropSupport.modifiers, true);
		}
		// 目标为画布时加上表头偏移
		if (DragDropSupport.getDropTarget() instanceof app.cell.comment.SheetPane) {
			point.x = point.x + this.sheet.getHeaderWidth();
			point.y = point.y + this.sheet.getHeaderHeight();
		}
		this.lastPoint = point;
		long newPos = dragControl.computeDropPosition(dragSource, point, 3);
		if (fromMotion || newPos != packedPos) {
			packedPos = newPos;
			dragControl.updateDragFeedback(dragSource);
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {

		// A rejection flagged by DragDropSupport takes precedence over every other path.
		if (DragDropSupport.isRejected()) {
			event.rejectDrag();
			return;
		}


		if (!isDropAllowed()) {
			return;
		}
		if (sheet.getDropdown().isEditing()) {
			return;
		}

		Point point = event.getLocation();
		if (sheet.isRightToLeft() && !isDragging() && getDragObject() == null && getDragOwner() == null) {
			point.x = sheet.getWidth() - point.x;
		}
		int mode = getDropState();
		if (mode > 0) {
			// Mode 1, a pivot drag from this same sheet, picks a cursor only on its first point.
			if (lastPoint == null && mode == 1) {
				sheet.getDragController().chooseCursor(false, 0, true);
			}
			getPivotHandler().dragOverPoint(point);
			return;
		} else if (isDragging()) {
			delegate.dragOver(event);
			return;
		}

		if (getDragObject() != null) {
			super.dragOver(event);
			return;
		} else if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			sheet.getTabBar().dragOverAt(point);
			return;
		}

		// 非图形对象拖动，处理单元格拖动复制或移动
		Object source = DragDropSupport.query(4, null, null);
		if (source == null) {
			return;
		}

		updateDropLocation(point, false);
	}

	@Override
	public DataFlavor[] getFlavors() {
		return DragDropSupport.FLAVORS;
	}

	/**
	 * Returns null when the flavor is unsupported or reading fails; the exception is discarded.
	 */
	@Override
	public Object getTransferData(Transferable trans, DataFlavor flavor) {
		try {
			return trans.getTransferData(flavor);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public Transferable createTransferable(DragGestureEvent de) {
		// Tab-bar gestures carry the workbook and its selected sheets instead of cells.
		if (de.getComponent() instanceof SheetTabBar) {
			Workbook book = sheet.getWorkbook();
			return new ObjectTransferable(book, book.getSelectedSheets());
		}
		// Records whether any shape is selected before choosing between a shape transferable and a
		// range clip.
		DragDropSupport.setShapeSelected(false);
		ISolidObject[] objs = sheet.getShapeLayer().getSelectedObjects();
		if (objs != null && objs.length > 0) {
			DragDropSupport.setShapeSelected(true);
		}
		//处理图形选择拖动
		if (isDelegated()) {
			return delegate.createTransferable(de);
		}
		// 处理单元格拖动复制或移动
		String bookName = sheet.getWorkbook().getName();
		int sheetInex = sheet.getWorkbook().getActiveSheet().getIndex();
		CellRange sourceRange = new CellRange(cellRange);

		ClipItem ass = PasteHandler.createRangeClip(sheet.getAppContext(), bookName, sheetInex, sourceRange.getStartRow(),
				sourceRange.getStartColumn(), sourceRange.getEndRow(), sourceRange.getEndColumn());
		return DragDropSupport.createTransferable(new ClipTransferable(ass),
				DragDropSupport.FLAVORS, "");
	}

	@Override
	public boolean allowsDrag() {
		return true;
	}

	@Override
	public boolean canDropAt(Point point, Transferable transferable) {
		if (!isDropAllowed()) {
			return false;
		}
		if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			if (sheet.getWorkbook().getContext().getProtectState() == 0) {
				return true;
			}
			return false;
		}
		SheetModel sheetModel = sheet.getCurrentSheet();

		// On pivot views, a shape of object type 21, at top level or one level inside a group,
		// blocks the drop.
		if (sheetModel.isPivotView()) {
			Object shape = getDragObject();
			if (shape instanceof ISolidObject[]) {
				ISolidObject[] allShapes = (ISolidObject[]) shape;
				for (int i = 0, n = allShapes.length; i < n; i++) {
					if (allShapes[i] != null) {
						if (allShapes[i].getObjectType() == 21) {
							return false;
						}
						if (allShapes[i].isComposite()) {
							GroupShape sp = (GroupShape) allShapes[i];
							if (sp != null) {
								ISolidObject[] children = sp.getObjects();
								if (children != null) {
									for (int j = 0, m = children.length; j < m; j++) {
										if (children[j] != null) {
											if (children[j].getObjectType() == 21) {
												return false;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Any exception from the protection check lets the drop through.
		try {
			if (DoorLayoutUtil.isProtectedSheet(sheet.getWorkbook()) || sheet.getAppContext().getViewState().mode == 1) {
				if (DragDropSupport.query(263, null, null) != null) {
					return false;
				}
			}
		} catch (Exception e) {
			return true;
		}

		// On protected sheets a shape drag also needs selectComment other than -1; after that the
		// delegate decides.
		if (isDragging()) {
			if (DoorLayoutUtil.isProtectedSheet(sheet.getWorkbook()) && sheet.getAppContext().getEditState().selectComment == -1) {
				return false;
			}
			return delegate.canDropAt(point, transferable);
		} else if (DragDropSupport.query(263, this, this) != null) {
			Workbook book = sheet.getWorkbook();
			if (!book.isReadOnly() && book.getContext().getProtectState() == 0 && sheet.getSelectedSheets().length <= 1) {
				return true;
			}
			return false;
		}

		// In every other case the drop is allowed unless a source exists and the sheet is a pivot
		// view.
		Object source = DragDropSupport.query(4, null, null);
		if (source == null) {
			return true;
		} else {
			if (!sheet.getCurrentSheet().isPivotView()) {
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean importData(DropTargetDropEvent dtde) {
		// Cell drops are completed in drop, so only shape drags import here.
		if (isDelegated()) {
			return delegate.importData(dtde);
		}
		// 处理单元格拖动复制或移动，drop中处理
		return true;
	}

	@Override
	public boolean isDropEnabled() {
		// Disabled when query 259 answers, when query 4 has no source, or when isDropAllowed
		// refuses.
		if (DragDropSupport.query(259, this, null) != null) {
			return false;
		}
		if (DragDropSupport.query(4, null, null) == null) {
			return false;
		}
		if (!isDropAllowed()) {
			return false;
		}
		return true;
	}

	@Override
	public Insets getMargins() {
		// Recreated here because dispose sets margins to null.
		if (margins == null) {
			margins = new Insets(0, 0, 0, 0);
		}
		if (sheet != null) {
			// Shape drags measure from the sheet origin, so the header size moves into the bottom
			// and right margins; cell drags keep the headers on top and left.
			if (isDelegated()) {
				margins.top = 0;
				margins.left = 0;
				margins.bottom = sheet.getHeaderHeight() + sheet.getBottomInset(sheet.getActivePane());
				margins.right = sheet.getHeaderWidth() + sheet.getRightInset(sheet.getActivePane());
			} else {
				margins.top = sheet.getHeaderHeight();
				margins.left = sheet.getHeaderWidth();
				margins.bottom = sheet.getBottomInset(sheet.getActivePane());
				margins.right = sheet.getRightInset(sheet.getActivePane());
			}
		}
		return margins;
	}

	@Override
	public int getDragCount() {
		if (isDelegated()) {
			return delegate.getDragCount();
		}
		return 0;
	}

	public DragDropHandler getDelegate() {
		return delegate;
	}

	private boolean isDelegated() {
		if (DragDropSupport.isShapeDrag() && delegate != null) {    //对图形的拖动
			return true;
		}

		return false;
	}

	/**
	 * Unlike isDelegated, this is true for any shape drag, even when the delegate is null.
	 */
	private boolean isDragging() {
		return (DragDropSupport.isShapeDrag());
	}

	@Override
	public void autoScroll(Point point) {
		// Scrolls toward the point only for shape drags. If the view origin moved, the dragged
		// shapes shift by the same offset so they stay under the cursor: a scroll from view x 0 to
		// 40 turns point x 300 into 260. Ctrl selects copy mode and Alt is passed to moveObjects.
		// Each call then sleeps 100 ms.
		if (sheet.getCurrentSheet().isPivotView()) {
			return;
		}
		if (isDelegated()) {
			int sheetIndex = sheet.getActivePane();
			app.cell.comment.SheetPane view = sheet.getShapeLayer().getView();
			SheetModel model = sheet.getCurrentSheet();
			ShapeMover drag = view.getShapeMover();
			Point2D p1 = view.getViewLocation(sheet, model, sheetIndex);
			ViewScroller.scrollTo(sheet, sheetIndex, point.x + sheet.getHeaderWidth(), point.y + sheet.getHeaderHeight());
			Point2D p2 = view.getViewLocation(sheet, model, sheetIndex);
			if (p2.getX() - p1.getX() != 0 || p2.getY() - p1.getY() != 0) {
				ISolidObject[] solidObjs = ((ShapeDragHandler) delegate).getMovingObjects();
				drag.setCopyMode((DragDropSupport.modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
				point.setLocation(point.x - p2.getX() + p1.getX(), point.y - p2.getY() + p1.getY());
				drag.moveObjects(solidObjs, point, p1, p2, (DragDropSupport.modifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK,
						!DrawOptions.isFreeMove());
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
	}

	@Override
	public Rectangle getDragBounds() {
		// Shape drags extend the bounds up and left by the header size and out past the pane by
		// the insets, matching getMargins.
		if (sheet == null) {
			return new Rectangle(0, 0, 0, 0);
		}
		Dimension size = sheet.getSheetComponent(sheet.getActivePane()).getSize();
		int x = 0;
		int y = 0;
		int width = size.width;
		int height = size.height;

		if (isDelegated()) {
			y = -sheet.getHeaderHeight();
			x = -sheet.getHeaderWidth();
			width = sheet.getHeaderWidth() + sheet.getSheetPane().getWidth() + sheet.getRightInset(sheet.getActivePane());
			height = sheet.getHeaderHeight() + sheet.getSheetPane().getHeight() + sheet.getBottomInset(sheet.getActivePane());
		}

		return new Rectangle(x, y, width, height);
	}

	@Override
	public JComponent getComponent() {
		return sheet.getSheetPane();
	}


	public boolean canDropOn(DragDropHandler drag, DragDropHandler drop) {
		return true;
	}

	/**
	 * Created on first use and bound to this sheet.
	 */
	private PivotDropHandler getPivotHandler() {
		if (pivotHandler == null) {
			pivotHandler = new PivotDropHandler(sheet, sheet, null);
		}
		return pivotHandler;
	}

	public app.input.SheetView getDropSheet() {
		return dropSheet;
	}

	public static String getActiveSourceName() {
		return activeSourceName;
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		// Cleared first so that checks later in this call see no cell drag.
		dragSource = null;

		super.dragDropEnd(dsde);
		// Shape drags end in the delegate and skip the pivot and tab cleanup below.
		if (isDelegated()) {
			delegate.dragDropEnd(dsde);
			// 停止自动滚动
			sheet.getAutoScroller().stop();
			app.cell.comment.SheetPane.setDragging(false);
			handleEvent(1028, null, null);
			return;
		}

		sheet.setDragMarker(-1);
		if (PivotDropHandler.dropState != 0) {
			getPivotHandler().endDrag(dsde);
		} else if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			sheet.getTabBar().finishDrag(true);
		}

		// Resetting readOnly and the global drag source prepares the next drag; event 1028 then
		// clears the cursor, feedback and drop data.
		readOnly = false;
		DragDropSupport.setDragSource(null);

		handleEvent(1028, null, null);
	}

	public String getSourceName() {
		return sourceName;
	}

	@Override
	public ShapeView getShapeView() {
		// An embedded sheet reports its host's shape view.
		if (sheet.getEmbedHost() != null) {
			return sheet.getEmbedHost().getShapeLayer().getView();
		} else {
			return sheet.getShapeLayer().getView();
		}
	}

	@Override
	public void dragMouseMoved(DragSourceDragEvent dsde) {
		if (isDelegated()) {
			delegate.dragMouseMoved(dsde);
		}
	}

	@Override
	public boolean importText(int mode, Object helper, DropTargetDropEvent dtde) {
		// Only text imports are handled; the string lands in the cell under the drop point in pane
		// 0, as one selection.
		if (mode != TYPE_TEXT) {
			return false;
		}

		String text = (String) helper;
		if (text != null) {
			Point location = dtde.getLocation();
			Workbook book = sheet.getWorkbook();
			SheetModel sheetModel = sheet.getCurrentSheet();
			int row = sheet.rowAt(0, location.y, true);
			int col = sheet.columnAt(0, location.x, true);
			Vector selAllCopy = new Vector();
			selAllCopy.add(new CellRange(row, col, row, col));
			PasteHandler.pasteClipboard(text, null, book, sheetModel, new int[]{sheetModel.getIndex()}, selAllCopy, true,
					sheet);
		}
		return true;
	}

	@Override
	public void dispose() {
		// After this, sheet and the delegates are null, so the handler cannot be used again.
		sheet = null;
		dragSource = null;
		dropSheet = null;
		cellRange = null;
		margins = null;
		delegate = null;
		if (pivotHandler != null) {
			pivotHandler.attach(null, null);
			pivotHandler = null;
		}
		sourceName = null;
		sheetDelegate.release();
		sheetDelegate = null;
		viewDelegate.release();
		viewDelegate = null;
		dataDelegate.release();
		dataDelegate = null;
	}

	// 判断当前拖放能否在本表中处理
	private boolean isDropAllowed() {
		// Tab drags need an unprotected workbook structure, and shape drags need an unprotected
		// active sheet or protect flag 0x2000. Any other drag needs no active dropdown and no cell
		// editor; on a pivot view it also needs a non-handler, non-array answer from query 263 or
		// a source from query 6.
		if (DragDropSupport.getDragSource() instanceof SheetTabBar) {
			if (sheet.getWorkbook().isStructureProtected()) {
				return false;
			}
			return true;
		} else if (DragDropSupport.getDragSource() instanceof ShapeView) {
			SheetModel sheetModel = sheet.getWorkbook().getActiveSheet();
			if (sheetModel.isProtected() && (sheetModel.getProtectFlags() & 0x2000) == 0) {
				return false;
			}
			return true;
		}
		Object pivot = DragDropSupport.query(263,
				this, null);
		boolean hasShape = pivot != null && !(pivot instanceof DragDropHandler) && !(pivot instanceof String[]);
		Object source = DragDropSupport.query(6, null,
				null);
		SheetModel sheetModel = sheet.getCurrentSheet();
		if (!sheet.getDropdown().isActive() && sheet.getSheetPane().getEditor() == null
				&& (sheetModel == null || !sheetModel.isPivotView() || hasShape || source != null)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps PivotDropHandler.dropState to a mode: 0 with no pivot drag, 2 when bit 1 is set,
	 * otherwise 1 if the drag started on this sheet and -1 if it started elsewhere. Callers treat
	 * only positive modes as pivot drops. Example: dropState 4 with dragSource == sheet gives 1,
	 * and dropState 3 gives 2.
	 */
	private int getDropState() {
		int mode = PivotDropHandler.dropState;
		if (mode != 0) {
			if ((mode & 1) != 0) {
				return 2;
			} else {
				if (dragSource == sheet) {
					return 1;
				} else {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * 处理编辑器辅助对象发出的事件
	 *
	 * @param ID 事件标志
	 * @param e  事件对象
	 * @param args 其他参数
	 */
	@Override
	public Object handleEvent(int ID, Object e, Object args) {
		// Event 530 from the sheet converts the point in place by removing the header size, before
		// any delegation.
		if (ID == 530 && e == sheet) {
			Point p = (Point) args;
			p.x = p.x - sheet.getHeaderWidth();
			p.y = p.y - sheet.getHeaderHeight();
			return null;
		}
		// During shape drags every other event goes to the delegate.
		if (isDelegated()) {
			return delegate.handleEvent(ID, e, args);
		}
		// 标签栏发起的拖动交给标签栏处理
		if (e == dataDelegate || (DragDropSupport.getDragSource() instanceof SheetTabBar)) {
			return sheet.getTabBar().handleDragEvent(ID, e, args);
		}
		// The reply is this or null; events 265, 267 and 269, and event 266 when bit 1 of
		// dropState is set, leave the switch and go to the pivot handler if that bit is set.
		switch (ID) {
			case 265:
			case 267:
			case 269:
				break;
			case 266:
				// Without bit 1, a pivot drag that is not from this handler and has no Ctrl claims
				// the event.
				if ((PivotDropHandler.dropState & 1) == 0) {
					if (PivotDropHandler.dropState != 0 && e != this
							&& (DragDropSupport.modifiers & InputEvent.CTRL_DOWN_MASK) == 0) {
						return this;
					}
					return null;
				}
				break;
			case 270: {
				if (PivotDropHandler.dropState != 0) {
					dragCursor = Cursor.getDefaultCursor();
					return getPivotHandler().dispatch(ID, e, args);
				}
				return sheet.getDragController().chooseCursor(readOnly, DragDropSupport.modifiers, false);
			}
			case 271: {
				// From the sheet's own registration this starts a cell drag. Pivot-flagged sheets
				// attach the pivot handler. A sheet not in select mode 4, or a busy controller,
				// refuses by returning this. Otherwise the first selected range and the read-only
				// state are captured once per drag. From other components the event is accepted
				// (null) only when dragActive holds and shapes are selected.
				if (e == sheetDelegate) {
					if ((sheet.getFlags() & 0x10) != 0) {
						// 处理透视表
						getPivotHandler().attach(sheet, null);
						return null;
					}
					CellDragController dragControl = sheet.getDragController();
					if (sheet.getSelectMode() != 4 || dragControl.isBusy()) {
						return this;
					}
					if (dragSource == null || dragSource != sheet) {
						Vector selAll = sheet.getSelectedRanges();
						if (selAll == null || selAll.size() == 0) {
							return this;
						}
						sheet.setSelectMode(4);
						dragSource = sheet;
						cellRange = new CellRange((CellRange) selAll.get(0));
						// 处理透视表
						if (sheet.isPivotMode() && getPivotHandler().acceptRange(cellRange)) {
							return null;
						}
						readOnly = dragControl.isReadOnly();
						activeSourceName = sheet.getWorkbook().getName();
					}
					return null;
				} else if(dragActive) {
					ISolidObject[] sps = sheet.getShapeLayer().getSelectedObjects();
					if(sps != null && sps.length > 0) {
						return null;
					}
				}
				return this;
			}
			// Drops the target, the feedback and the remembered point.
			case 1025:
			case 1029:
				packedPos = -1;
				sheet.getDragController().clearDrag();
				lastPoint = null;
				return null;
			case 518: {
				// Selects and activates the last target cell; this needs a positive packedPos.
				if (packedPos > 0) {
					long curPos = packedPos;
					int row = (int) (curPos >> 32);
					char column = (char) (curPos);
					sheet.selectRange(new CellRange(row, column, row, column));
					sheet.getAppContext().getSheetSwitcher().activate(null, sheet);
				}
				return null;
			}
			// End-of-drag cleanup. Feedback stays when a read-only drop set bit 1 of dropFlags,
			// and sheet state is left untouched during pivot drags.
			case 1028:
				dragCursor = null;
				if (PivotDropHandler.dropState == 0) {
					if ((dropFlags & 1) == 0) {
						sheet.getDragController().clearDrag();
					}
					sheet.getDragController().setPending(false);
					sheet.resetDragState();
					lastPoint = null;
				}
				setDropData(null);
				return null;
			case 524: {
				// Recomputes the target from lastPoint while a writable, non-pivot cell drag is
				// active.
				if (dragSource != null && getDropState() <= 0 && !readOnly) {
					updateDropLocation(null, true);
					return this;
				}
				return null;
			}
			case 768:
				// Tracks a drag over another component. After checks like those in dragOver, it
				// converts the point into sheet coordinates and mirrors it for right-to-left
				// sheets. It then forwards to the pivot handler or updates the target. A null
				// component only claims the event.
				if (isDropAllowed()) {
					Object source = DragDropSupport.query(4, null, null);
					if (source == null) {
						return null;
					}
					SheetModel sheetModel = sheet.getCurrentSheet();
					if (sheetModel.isPivotView()) {
						return null;
					}
					Object pivot = DragDropSupport.query(
							263, this, this);
					if (pivot != null) {
						return null;
					}
					if (e == null) {
						return this;
					}
					Point point = SwingUtilities.convertPoint((Component) e, (Point) args, sheet);
					if (sheet.isRightToLeft() && !isDragging() && getDragObject() == null
							&& getDragOwner() == null) {
						point.x = sheet.getWidth() - point.x;
					}
					int mode = getDropState();
					if (mode > 0) {
						return getPivotHandler().dispatch(ID, sheet, point);
					}
					updateDropLocation(point, false);
					return this;
				}
				return null;
			// Returns the cursor picked during tracking, or null after cleanup.
			case 1032:
				return dragCursor;
			default:
				return null;
		}
		if ((PivotDropHandler.dropState & 1) != 0) {
			return getPivotHandler().dispatch(ID, e, args);
		}
		return null;
	}
}
