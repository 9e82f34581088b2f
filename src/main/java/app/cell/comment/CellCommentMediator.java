package app.cell.comment;

import app.cell.data.CommentStore;
import app.cell.data.CommentText;
import app.cell.data.edit.CellEditHelper;
import app.cell.data.edit.TextBoxChange;
import app.cell.data.edit.TextPasteHelper;
import app.cell.data.track.state.SelectionTracker;
import app.cell.data.undo.CellPasteTask;
import app.cell.frame.SheetFrameUtil;
import app.cell.frame.StatusBar;
import app.cell.paint.RangePainter;
import app.input.SheetView;
import app.cell.view.SheetViewHolder;
import app.chart.data.ChartData;
import app.chart.mediator.ChartPainter;
import app.chart.mediator.ChartShapeMediator;
import app.doc.graphics.ObjectContent;
import app.doc.node.ContentNode;
import emo.doors.CellData;
import app.core.sheet.Sheet;
import app.doc.sheet.WordContent;
import app.model.sheet.Workbook;
import app.doc.text.action.TextActions;
import app.doc.text.box.TextBoxData;
import app.core.text.model.TextDocument;
import app.doc.text.model.TextFragment;
import app.doc.text.model.TextRange;
import app.doc.text.view.TextView;
import app.embed.chart.SheetChartSupport;
import app.macro.record.shape.CommentDeleteRecorder;
import app.macro.record.shape.CommentNavigationRecorder;
import app.macro.record.shape.CommentRecorder;
import app.macro.record.shape.ObjectRecorder;
import app.macro.record.shape.ShapeRecorder;
import app.media.PictureContent;
import app.media.paste.ColorFilter;
import app.res.text.undo.UndoNames;
import app.shape.BaseShapeView;
import app.shape.ShapeEvents;
import app.shape.mediator.CanvasActions;
import app.shape.mediator.ClearCommand;
import app.shape.mediator.PasteFilter;
import app.event.args.SelectionChange;
import app.shape.mediator.ShapeAnchor;
import app.shape.mediator.ShapeMediator;
import app.shape.mediator.TemplateApplier;
import app.shape.mediator.ToolbarInfo;
import app.shape.object.Canvas;
import app.shape.group.CompositeObject;
import app.shape.object.ShapeTypes;
import app.shape.style.StyleTemplates;
import app.shape.style.line.LineShape;
import app.text.action.TextDeleter;
import app.text.editor.TextActionFactory;
import app.doc.edit.TextEditor;
import app.text.model.AttributeHelper;
import app.text.model.AttributePool;
import app.doc.model.ContentBuilder;
import app.text.model.DocumentRefresher;
import app.model.text.attr.TextAttributes;
import app.text.model.TextLeaf;
import app.text.model.TextSection;
import app.util.ChartSourceUtil;
import app.doc.edit.EditSupport;
import app.util.GroupUtil;
import app.common.layout.LayoutUtil;
import app.util.Reflect;
import app.util.ShapeUtil;
import app.util.TextInsets;
import app.util.Units;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartDataEraser;
import emo.chart.dialog.wizard.WizardSupport;
import emo.commonkit.image.ImageEncoder;
import emo.doors.AttributeLibrary;
import emo.doors.CellRange;
import emo.doors.CellSheet;
import emo.doors.Disposable;
import emo.doors.SolidObject;
import emo.doors.undo.Change;
import emo.doors.undo.ChangeList;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext;
import emo.system.AutoShapeDrag;
import emo.system.MessageBox;
import emo.system.PopupMenuBuilder;
import emo.system.WindowEntry;
import emo.system.link.ClipItem;
import app.book.ClipState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 单元格批注管理类
 */
public class CellCommentMediator extends ShapeMediator implements Disposable {

	/** 最近添加的图形对象 */
	private ISolidObject commentObject;
	/** 前一批注单元格对应的objectid */
	private int commentIndex = -1;
	/** 当前显示的临时批注对象 */
	private transient ISolidObject commentShape;
	/** 前一批注对应的visible标记 */
	private boolean commentVisibleFlag;
	/** 单元格批注内容 */
	private String commentText;
	/** 上一个批注单元格 */
	int lastRow, lastColumn;

	/**
	 * The model must be a ClipPasteHelper, or the cast fails. This mediator registers with it as
	 * active (true), and registerModel later deregisters it with false before moving to another
	 * model.
	 */
	public CellCommentMediator(ShapeModel model, AppContext context) {
		super(model, context);
		((ClipPasteHelper) model).registerMediator(this, true);
	}

	@Override
	public int getAppType() {
		// Application type 0 is the one getView accepts and the one setDefaultOthers stamps on new
		// objects.
		return 0;
	}

	@Override
	public void deSelectAll(boolean flag) {
		// After the base class clears the selection, the status bar goes back to the ready
		// message, so it no longer shows text about an object or comment.
		super.deSelectAll(flag);
		context.getStatusBar().setMessage("就绪");
	}

	@Override
	public void deSelectAll(boolean flag, ISolidObject currentBean) {
		super.deSelectAll(flag, currentBean);
		context.getStatusBar().setMessage("就绪");
	}

	@Override
	public int getDefaultColumn() {
		return 1;
	}

	@Override
	public ShapeView getView() {
		// Returns the view only when it exists and has application type 0, otherwise null. Most
		// callers here cast the result to CellEditView and use its parent at once, so they rely on
		// a type-0 view being present.
		if (view != null) {
			if (view.getAppType() == 0) {
				return view;
			}
		}
		return null;
	}

	@Override
	public CellSheet getActiveCellSheet() {
		// Null when there is no model or the model has no current sheet; otherwise the cell sheet
		// behind the model's sheet.
		if (model != null && ((ClipPasteHelper) model).getSheet() != null) {
			return ((ClipPasteHelper) model).getSheet().getCellSheet();
		}
		return null;
	}

	@Override
	public void parentGainFocus(boolean gain) {
		// Only a gain of focus is handled, and only when the edit view sits inside a SheetView.
		// The sheet takes the focus, then the toolbar selection is cleared unless tool state 360
		// is selected or the sheet is a chart sheet.
		if (gain) {
			if (((CellEditView) getView()).getParent() instanceof SheetView) {
				SheetView sheetControl = (SheetView) ((CellEditView) getView())
						.getParent();
				if (sheetControl != null) {
					sheetControl.focusSheet();
				}
				Sheet owner = sheetControl.getSheet();
				if (!context.getToolState().isSelected(360) && !owner.isChartSheet()) {
					context.getToolbar().clearSelection();
				}
			}
		}
	}

	@Override
	public void synchronizeState(ISolidObject[] selected) {
		// Nothing is synchronised in two cases: the selection is cleared while a current bean
		// still exists, or the settings forbid editing and the first selected object is not a
		// comment. A read-only document can therefore still select and show comments.
		if ((selected == null && getCurrentBean() != null)
				|| (!context.getSettings().canEdit(context) && (selected != null
						&& selected.length > 0
						&& selected[0].getObjectType() != 10))) {
			return;
		}
		boolean chart = false;
		SheetView sheetView = null;
		CellEditView editorView = (CellEditView) getView();
		// Decides whether the relevant sheet is a chart sheet. With no edit view it asks the owner
		// sheet of the first selected object; otherwise it asks the active sheet of the workbook
		// shown by the edit view's parent SheetView.
		if (editorView == null && selected != null && selected[0] != null
				&& selected[0].getCellObjectSheet().getOwnerSheet() instanceof Sheet) {
			chart = ((Sheet) selected[0].getCellObjectSheet().getOwnerSheet()).isChartSheet();
		} else {
			sheetView = (SheetView) (editorView).getParent();
			if (sheetView != null && sheetView.getWorkbook() != null
					&& sheetView.getWorkbook().getActiveSheet() != null) {
				chart = sheetView.getWorkbook().getActiveSheet().isChartSheet();
			}
		}

		// Three cases follow. A chart sheet with nothing selected puts the object toolbar into its
		// sheet-chart state with the single code 32. Nothing active or selected while tool 360 is
		// off clears the picture clip and the toolbar. Anything else updates the comment flags and
		// lets the base class synchronise.
		if (chart && (selected == null || (selected != null && selected.length <= 0))) {
			IToolbarInfo info = new ToolbarInfo(this);
			info.setSheetChart(true);
			getMainControl().getObjectToolbar().setSelectedObject(
					new int[] { 32 }, info);
		} else if (getSelectionModel().getActiveObject() == null
				&& (selected == null || (selected != null && selected.length <= 0))
				&& !context.getToolState().isSelected(360)) {
			((CellEditView) getView()).setPictureClip(false);
			context.getToolbar().clearSelection();
		} else {
			// A lone type-8 selection is handled as no selection unless tool state 341 is
			// selected.
			if (!context.getToolState().isSelected(341) && selected != null
					&& selected.length == 1
					&& selected[0].getObjectType() == 8) {
				selected = null;
			}
			// Selecting a comment sets both hasComments and commentSelected. Any other selection
			// clears only commentSelected, so hasComments keeps its value.
			if (selected != null && selected[0] != null
					&& selected[0].getObjectType() == 10) {
				context.getCommentFlags().hasComments = true;
				context.getCommentFlags().commentSelected = true;
			} else {
				context.getCommentFlags().commentSelected = false;
			}
			super.synchronizeState(selected);
		}

		// Runs after all three cases above, so the status bar reflects the selection, including
		// one replaced by null just before.
		synchronizeCommentState(selected);

		if (selected != null)
			context.getStatusBar().setHint("");

		if (sheetView != null) {
			// With tool 360 selected and the selection cleared, the wizard state of the sheet pane
			// is reset when the sheet view has no picked object in slot 1.
			if (selected == null && context.getToolState().isSelected(360)) {
				Object[] obj = sheetView.getPickedObjects();
				if (obj == null || obj[1] == null) {
					WizardSupport.reset(sheetView.getSheetPane());
				}
			}

			IShapeMediator mediator = sheetView.getChartMediator();
			// A single type-3 selection also resynchronises the chart mediator with its own
			// selected objects, after this mediator is handed to it.
			if (selected != null && selected.length == 1
					&& selected[0].getObjectType() == 3
					&& mediator != null
					&& mediator instanceof ChartShapeMediator
					&& mediator.getSelectedObjects() != null) {
				if (mediator instanceof ChartShapeMediator)
					((ChartShapeMediator) mediator).setCellMediator(this);
				mediator.synchronizeState(mediator.getSelectedObjects());
			}
		}
	}

	/**
	 * Chooses the status update by selection size. Several objects only trigger the status
	 * updater, and only when editing is allowed. A single object goes through
	 * updateCommentForObject. A null selection triggers the updater only when tool 360 is
	 * selected. An empty array does nothing.
	 */
	public void synchronizeCommentState(ISolidObject[] objects) {

		if (objects != null && objects.length > 0) {
			if (objects.length > 1) {
				if (!context.getSettings().canEdit(context)) {
					return;
				}
				context.statusUpdater.update(0);
			} else {
				if (!context.getSettings().canEdit(context)
						&& objects[0].getObjectType() != 10) {
					return;
				}
				updateCommentForObject(objects[0]);
			}
		} else if (objects == null && context.getToolState().isSelected(360)) {
			context.statusUpdater.update(0);
		}
	}

	/**
	 * Read-only documents return early for anything but a comment. A comment puts its own cell's
	 * comment into the status bar, found through its comment row and column. Any other object
	 * resets the message to ready unless the view is editing or the input mode is 1. In both cases
	 * the status updater then runs when it exists.
	 */
	public void updateCommentForObject(ISolidObject object) {
		if (!context.getSettings().canEdit(context)
				&& object.getObjectType() != 10) {
			return;
		}
		if (object != null) {
			if (object != null
					&& object.getObjectType() == 10) {

				context.getStatusBar().showComment(
						object.getCommentRow(), object.getCommentColumn());
			} else {
				if (!view.isEditing() && EditSupport
						.getInputMode() != 1) {
					context.getStatusBar().setMessage("就绪");
				}
			}
			if (context.statusUpdater != null) {
				context.statusUpdater.update(0);
			}
		}
	}

	/**
	 * Deletes differently by situation: a selected comment is removed as a cell comment, text in
	 * edit mode 1 is deleted inside the editor, and anything else goes through the base deletion.
	 * A null return means the caller gets no change from this method; removeComment posts its own
	 * undo step.
	 */
	@Override
	public Change deleteSelectObjects() {
		ISolidObject[] selected = getSelectedObjects();
		Workbook wb = ((ClipPasteHelper) model).getWorkbook();
		Sheet ow = ((ClipPasteHelper) model)
				.getSheet();
		if (selected != null) {
			// 如果此批注仍由原单元格使用，则不删除
			if (selected.length == 1
					&& selected[0].getObjectType() == 10
					&& wb.getCommentState(ow,
							selected[0].getCommentRow(),
							selected[0].getCommentColumn(), 1, 1) == 1) {
				return null;
			}
			// With a comment selected and the view not editing (edit mode 0), the selection is
			// cleared first, and removeComment(false, ...) then deletes the comment of its cell as
			// one undo step.
			if (selected[0].getObjectType() == 10
					&& view.getEditMode() == 0) {
				synchronizeState((ISolidObject) null);
				removeComment(false, (SheetView) ((CellEditView) getView()).getParent());
				return null;
			}
		}
		// In edit mode 1 the delete works on the text selection of the first selected object,
		// which is ungrouped first when it is a group, so the object itself stays.
		if (view.getEditMode() == 1) {
			ISolidObject object = selected[0];
			if (object.isGroup()) {
				object = GroupUtil.ungroup(new ISolidObject[] { selected[0] })[0];
			}
			TextEditor formu = ((TextBoxData) object.getDataByPointer()).getEditor();
			formu.deleteSelection();
			return null;
		} else {
			Change statechanges;
			// Base deletion. Afterwards the status bar is refreshed for an ordinary sheet when
			// there is no current canvas and tool 360 is off.
			statechanges = super.deleteSelectObjects();
			context.statusUpdater.update(0);
			Sheet sheet = ((ClipPasteHelper) getModel())
					.getSheet();
			if (!sheet.isChartSheet()
					&& getCurrentCanvas() == null
					&& !context.getToolState().isSelected(360)) {
				context.getStatusBar().refresh(sheet);
			}
			return statechanges;
		}
	}

	@Override
	public void setDefaultOthers(ISolidObject object) {
		// New objects get cell position 0 and application type 0 on top of the base defaults.
		super.setDefaultOthers(object);
		object.setCellPosition(0);
		object.setApplicationType(0);
	}

	public void exitEditMode() {
		// Same as resetViews(true), so tool 288 is also unselected when it is enabled and
		// selected.
		resetViews(true);
	}

	/** Another application takes the focus: the pending change of the comment text being edited is committed. */
	public void switchApp() {
		if (view.isEditing())
			commitEditorChange();
	}

	/**
	 * Ends an edit session across all views. A mouse drag still tracked by the editing region is
	 * released at the current pointer location, and the selection is dropped. Tools 20 and 21,
	 * which select disables for comments, are enabled again. Every view is then registered again
	 * as a model listener and reset. With exit true, tool 288 is unselected when it is enabled and
	 * selected.
	 */
	public void resetViews(boolean exit) {
		if ((view.isEditing())
				&& (((BaseShapeView) view).getRegion() != null)
				&& ((BaseShapeView) view).getRegion().getMouseTracker() != null) {
			((BaseShapeView) view).getRegion().getMouseTracker()
					.release(MouseInfo.getPointerInfo().getLocation());
		}
		super.deSelectAll();
		context.getToolState().setEnabled(20, true);
		context.getToolState().setEnabled(21, true);
		int i = 0;
		int size = views.size();
		if (size != 0) {
			while (i < size) {
				CellEditView view = (CellEditView) (views.get(i));
				model.addStateChangeListener(view);
				view.resetView();
				view.updateState(true, false);
				i++;
			}
		}
		if (exit && context.getToolState().isEnabled(288)) {
			if (context.getToolState().isSelected(288)) {
				context.getToolState().setSelected(288,
						false);
			}
		}
	}

	/**
	 * Adds a comment to a cell without an undo step. Any hover comment is dropped first. A type-10
	 * object of 130 by 80 is created, shown when the comment mode is 2 and hidden otherwise. It is
	 * filled with a bold header line, the user name plus a colon and a newline (user name abc
	 * gives "abc:"), followed by a body of a single newline. It is then selected, added to the
	 * model and entered in CommentStore, and the cell is repainted.
	 */
	public ISolidObject insertComment(Sheet sheet, int row, int column) {
		((ClipPasteHelper) model).setTempComment(null);
		ISolidObject commentObj = getSolidObject(10);
		if (context.getSettings().getCommentMode() == 2) {
			commentObj
					.setCommentVisible(1);
		} else {
			commentObj.setCommentVisible(0);
		}
		String string = new StringBuilder(String
				.valueOf(context.getSettings().getUserName()))
				.append(':').toString();

		commentObj.setSize(130, 80);

		fillCommentText(sheet.getWorkbook(), sheet.getIndex(),
				commentObj, string + "\n", "\n", row, column);
		select(commentObj, true);

		model.addObject(commentObj);
		// The comment is keyed in CommentStore by the object's column number. updateCommentShape
		// later finds it by that number through getCommentNumber and matches model objects on
		// getColumnNumber.
		CommentStore.addComment(sheet.getWorkbook(), sheet.getIndex(),
				row, column, commentObj.getColumnNumber());
		context.getCommentFlags().hasComments = true;

		RangePainter.repaint(row, column, 1,
				1, sheet);
		return commentObj;
	}

	/**
	 * Removes the comment of one cell without an undo step (CommentStore mode 0) and returns
	 * whatever getCommentObject held for the cell before. Afterwards the selection is cleared and
	 * the cell repainted. Tools 389 and 410 and hasComments are turned off when the sheet has no
	 * comments left, and the hover comment is dropped.
	 */
	public ISolidObject deleteComment(Sheet sheet, int row,
			int column) {
		ISolidObject t = sheet.getCommentObject(row, column);
		CommentStore.deleteComments(sheet, row, column,
				row, column,
				0);
		getModel().fireStateChangeEvent(
				ShapeEvents.createSelectEvent((CellEditView) getView(), null));
		RangePainter.repaint(row, column, 1,
				1, sheet);
		if (!CommentStore.hasComments(sheet)) {
			context.getToolState().setEnabled(389,
					false);
			context.getToolState().setEnabled(410,
					false);
			context.getCommentFlags().hasComments = false;
		}
		context.getCommentFlags().commentSelected = false;
		context.getStatusBar().resetMessage(((ClipPasteHelper) getModel()).getSheet(),
				"就绪");
		context.getToolbar().refresh();

		((ClipPasteHelper) model).setTempComment(null);
		return t;
	}

	/**
	 * Undoable form of insertComment, called from removeComment(true, ...) and apply. Recording is
	 * paused so the inner steps are not recorded, and the comment is built the same way. It is
	 * hidden (hide 2) when the sheet hides comments or their indicators. The selection change, the
	 * model addition and the CommentStore entry are joined into one undo step. Recording then
	 * resumes and records a single insert, and the view starts editing the new comment so its body
	 * can be typed.
	 */
	private void insertCommentWithUndo(Workbook sheet, int sheetIndex, int row, int column) {
		boolean coward = context.isRecording();
		if (coward) {
			context.setRecording(false);
		}
		((ClipPasteHelper) model).setTempComment(null);
		ISolidObject commentObj = getSolidObject(10);
		if (context.getSettings().getCommentMode() == 2) {
			commentObj
					.setCommentVisible(1);
		} else {
			commentObj.setCommentVisible(0);
		}
		String string = new StringBuilder(String
				.valueOf(context.getSettings().getUserName()))
				.append(':').toString();

		commentObj.setSize(130, 80);

		fillCommentText(sheet, sheetIndex, commentObj,
				string + "\n", "\n", row, column);
		Sheet sh = sheet.getSheet(sheetIndex);
		if (sh.isCommentsHidden() || sh.isIndicatorsHidden()) {
			commentObj.setHide(2);
		}
		ChangeList statechanges = new SelectionChange(
				this, getSelectedObjects(), new ISolidObject[] { commentObj },
				false);
		statechanges.addEdit(model.addObject(commentObj));
		statechanges.addEdit(CommentStore.addComment(sheet, sheetIndex,
				row, column, commentObj.getColumnNumber()));
		statechanges.end();
		select(commentObj, true);

		RangePainter.repaint(row, column, 1, 1,
				sh);

		model.fireUndoableEditUpdate(statechanges,
				"插入批注");
		context.getCommentFlags().hasComments = true;
		if (coward) {
			context.setRecording(true);
			CommentRecorder.recordInsert(context);
		}

		getModel()
				.fireStateChangeEvent(
						ShapeEvents.createObjectEvent(view,
								commentObj, 1));

		view.beginEdit(commentObj);
	}

	/**
	 * Lays out and fills a new comment object for a cell. The anchor comes from LayoutUtil: x for
	 * the column after the cell (after the end column of a merged range), y for the row before the
	 * cell (before the start row of a merged range). A positive x moves 15 right and a positive y
	 * moves 10 up, while non-positive values become 2. For example x 200, y 40 becomes 215, 30,
	 * and x 0 becomes 2.
	 */
	private void fillCommentText(Workbook sheet, int sheetIndex,
			ISolidObject commentObj, String usernameWithColon, String text,
			int row, int column) {
		Sheet sh = sheet.getSheet(sheetIndex);
		CellRange range = sh.getMergedRange(row, column);
		int x, y;
		if (range != null) {
			x = LayoutUtil.getColumnX(sh, 0, range.getEndColumn() + 1);
			y = LayoutUtil.getRowY(sh, 0, range.getStartRow() - 1);
		} else {
			x = LayoutUtil.getColumnX(sh, 0, column + 1);
			y = LayoutUtil.getRowY(sh, 0, row - 1);
		}

		if (x <= 0) {
			x = 2;
		} else {
			x += 15;
		}
		if (y <= 0) {
			y = 2;
		} else {
			y -= 10;
		}
		TextBoxData solidObj = (TextBoxData) commentObj
				.getDataByPointer();
		TextDocument theDocument = solidObj.getEditor().getDocument();

		TextAttributes attributes = new TextAttributes();
		AttributeHelper attrHelper = theDocument.getAttributeHelper();
		attrHelper.setFontSize(attributes, 9.0F);
		// style is taken as a plain 9-point array before bold is set, and shorts after it. The
		// header range below therefore gets bold 9 point and the body range plain 9 point; moving
		// setBold above the first toArray would make both bold.
		short[] style = attributes
				.toArray(theDocument);
		attrHelper.setBold(attributes, true);
		short shorts[] = attributes
				.toArray(theDocument);

		// Two ranges: the header from offset 0 and the body starting at the header's length, each
		// paired with a leaf holding its text.
		TextRange[][] texts = {
				{
						ContentBuilder.createRange(theDocument, attributes, 0L, 1L),
						new TextLeaf(
								AttributePool.getPool(
										theDocument).addAttributes(shorts,
										268435470), usernameWithColon,
								theDocument) },
				{
						ContentBuilder.createRange(theDocument, attributes, usernameWithColon.length(),
								usernameWithColon.length() + 1),
						new TextLeaf(
								AttributePool.getPool(
										theDocument).addAttributes(style,
										268435470), text,
								theDocument) } };

		// The content is built for the object's current width, height and rotation, so the size
		// must be set before this call, as both callers do.
		solidObj.setContent(
				ContentBuilder.buildContent(12,
						theDocument, commentObj.getCellObjectSheet(), texts),

				commentObj.getWidth(),
				commentObj.getHeight(),
				commentObj.getRotateAngle());
		// The shared attribute library is read before the default style template is applied. The
		// fill is then replaced with the pale yellow 255, 255, 225 on top of the template.
		AttributeLibrary attLib = commentObj.getShareAttLib();
		TemplateApplier.apply(
				this,
				new ISolidObject[] { commentObj },
				StyleTemplates.getDefaultStyle());
		commentObj.setFillAttLib(commentObj.getFillInfo().withColor(attLib,
				commentObj.getFillAttRow(), commentObj.getFillAttLib(),
				new Color(255, 255, 225)));

		// Cell position 2 and the book, sheet and view ids tie the comment to its sheet; the
		// comment row and column name the cell it belongs to.
		commentObj.setCellPosition(2);

		commentObj.getShapeByPointer().setBookName(sheet.getName());
		commentObj.getShapeByPointer().setSheetID(sheetIndex);
		commentObj.getShapeByPointer().setSheetViewID(sheet.getViewId());

		commentObj.setCommentRow(row);
		commentObj.setCommentColumn(column);
		// Right-to-left sheets mirror the position. With sheet width 1000, x 215 and width 130,
		// the left edge becomes 1000 - 215 - 130 = 655.
		if (sh.isRightToLeft()) {
			commentObj.setBounds(sh.getSheetWidth() - x - commentObj.getWidth(),
					y, commentObj.getWidth(), commentObj.getHeight());
		} else {
			commentObj.setBounds(x, y, commentObj.getWidth(),
					commentObj.getHeight());
		}

		((ClipPasteHelper) model).attachObject(commentObj);
	}

	/**
	 * The status updater runs after grouping and after ungrouping, so the status bar matches the
	 * changed selection.
	 */
	@Override
	public void setGroup() {
		super.setGroup();
		context.statusUpdater.update(0);

	}

	@Override
	public void setUnGroup() {
		super.setUnGroup();
		context.statusUpdater.update(0);

	}

	/**
	 * Acts only when the edit view sits inside a SheetView. With more than one window open on the
	 * workbook, each window holding a SheetView gets the change: another window's mediator, cast
	 * to CellCommentMediator, changes its own view, and this mediator uses the base behaviour.
	 * With a single window only the base behaviour runs.
	 */
	@Override
	public void changeEditorBackground() {
		if (((CellEditView) view).getParent() instanceof SheetView) {
			WindowEntry[] shapes = SheetFrameUtil.getWindows(((ClipPasteHelper) model).getWorkbook());
			int num = shapes.length;
			if (num > 1) {
				for (int i = 0; i < num; i++) {
					if (shapes[i].getContent() instanceof SheetViewHolder) {
						SheetView sv = (SheetView) ((SheetViewHolder) shapes[i]
								.getContent()).getSheetView();
						CellCommentMediator sm = (CellCommentMediator) sv.getShapeView().getMediator();
						int lastEditType = sv.getSheet().getEditType();
						if (lastEditType == 1
								&& lastEditType == 2) {
							view.changeEditorBackground();
						} else {
							if (sm != this) {
								sm.view.changeEditorBackground();
							} else {
								super.changeEditorBackground();
							}
						}
					}
				}
			} else {
				super.changeEditorBackground();
			}
		}
	}

	/**
	 * Same per-window dispatch as changeEditorBackground, applied to the editor bounds.
	 */
	@Override
	public void resetEditorBounds() {
		if (((CellEditView) view).getParent() instanceof SheetView) {
			WindowEntry[] shapes = SheetFrameUtil.getWindows(((ClipPasteHelper) model).getWorkbook());
			int num = shapes.length;
			if (num > 1) {
				for (int i = 0; i < num; i++) {
					if (shapes[i].getContent() instanceof SheetViewHolder) {
						SheetView sv = (SheetView) ((SheetViewHolder) shapes[i]
								.getContent()).getSheetView();
						CellCommentMediator sm = (CellCommentMediator) sv.getShapeView().getMediator();
						int lastEditType = sv.getSheet().getEditType();
						if (lastEditType == 1
								&& lastEditType == 2) {
							view.resetEditorBounds();
						} else {
							if (sm != this) {
								sm.view.resetEditorBounds();
							} else {
								super.resetEditorBounds();
							}
						}
					}
				}
			} else {
				super.resetEditorBounds();
			}
		}
	}

	/**
	 * False for a null object or view. Otherwise the object's start and end rows and columns are
	 * scrolled into the pane.
	 */
	@Override
	public boolean scrollShapeToVisible(ShapeView view,
			ISolidObject object) {
		if (object == null || view == null) {
			return false;
		}
		return scrollViewToCell(view, object.getStartRow(),
				object.getStartColumn(), object.getEndRow(), object
						.getEndColumn());
	}

	/**
	 * Computes row and column scroll deltas for the active pane. Content above or left of the view
	 * scrolls back by the gap; content below or right scrolls forward just enough, but not past
	 * its start. With view rows 10 to 30 and object rows 35 to 36, ydelta = 36 - 30 + 1 = 7. With
	 * object rows 12 to 50, the forward delta 21 would push row 12 out of view, so it becomes 12 -
	 * 10 = 2 and the top row stays visible. The result is what scrollBy reports.
	 */
	private boolean scrollViewToCell(ShapeView view, int startrow,
			int startcolumn, int endrow, int endcolumn) {
		SheetView sv = (SheetView) ((CellEditView) view).getParent();
		if (sv == null) {
			return false;
		}
		int sheetIndex = sv.getPaneIndex();
		boolean scrolled = false;
		int viewRow = sv.getTopRow(sheetIndex);
		int viewColumn = sv.getLeftColumn(sheetIndex);
		int viewRow2 = sv.getBottomRow(sheetIndex);
		int viewColumn2 = sv.getRightColumn(sheetIndex);

		int ydelta = 0, xdelta = 0;
		if (viewRow > startrow) {
			ydelta = startrow - viewRow;
		} else if (viewRow2 < endrow) {
			ydelta = endrow - viewRow2 + 1;
			if (viewRow > startrow - ydelta) {
				ydelta = startrow - viewRow;
			}
		}

		if (viewColumn > startcolumn) {
			xdelta = startcolumn - viewColumn;
		} else if (viewColumn2 < endcolumn) {
			xdelta = endcolumn - viewColumn2 + 1;
			if (viewColumn > startcolumn - xdelta) {
				xdelta = startcolumn - viewColumn;
			}
		}
		scrolled = sv.scrollBy(sheetIndex, ydelta, xdelta);

		return scrolled;
	}

	/**
	 * On a protected sheet nothing moves unless protection flag 0x2000 is set. After the base
	 * class moves the focus, the first selected object is scrolled into view, the views repaint
	 * only when scrolling happened, and the status bar is synchronised.
	 */
	@Override
	public void focusNext(boolean forward) {
		SheetView sv = ((SheetView) ((CellEditView) view).getParent());
		Sheet book = sv.getSheet();
		if (book.isProtected() && (book.getProtectFlags() & 0x2000) == 0) {
			return;
		}
		super.focusNext(forward);
		ISolidObject[] selected = getSelectedObjects();
		if (selected != null && selected[0] != null) {
			if (scrollShapeToVisible((CellEditView) getView(), selected[0])) {
				repaintViews();
			}

			synchronizeCommentState(selected);
		}
	}

	/**
	 * Any cell edit is stopped first and the active chart's selected index cleared. Type-8 objects
	 * are refused on chart sheets with a message. Otherwise the base add runs and toolbar flag
	 * 8388608 is enabled.
	 */
	@Override
	public Change addObject(ISolidObject object, boolean modeless) {
		SheetView sv = (SheetView) ((CellEditView) view).getParent();
		CellEditHelper.stopEditing(context, true);

		if (sv.getActiveChart() != null) {
			sv.getActiveChart().setSelectedIndex(-1);
		}

		if (sv.getSheet().isChartSheet()
				&& object.getObjectType() == 8) {
			MessageBox.showMessage("w11121");
			return null;
		}
		Change statechanges = super.addObject(object, modeless);

		context.getToolbar().enable(
				8388608);

		return statechanges;
	}

	/**
	 * The argument is used as a position: it goes to insertAt and getObject and becomes the
	 * object's column number. Type-8 objects, alone or inside a composite, are registered with
	 * SheetChartSupport. The object is then stamped with app type 0 and its book, sheet and view
	 * ids, anchored to the sheet, selected through an event and reported in the status bar. The
	 * returned CellPasteTask carries kind 0 for type 8 and kind 2 otherwise, with the count from
	 * insertAt.
	 */
	@Override
	public Change addObject(int type) {
		ClipPasteHelper paCanvas = (ClipPasteHelper) model;
		int rowCount = paCanvas.insertAt(type);
		ISolidObject newShape = paCanvas.getObject(type);
		Sheet sheet = paCanvas
				.getSheet();
		AppContext wb = sheet.getBookModel().getMainControl();
		if (newShape.getObjectType() == 8) {
			SheetChartSupport.register(wb, sheet, newShape);
		} else if (newShape.isComposite()) {
			ISolidObject[] objects = ((CompositeObject) newShape).getObjects();
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].getObjectType() == 8) {
					SheetChartSupport.register(wb, sheet,
							objects[i]);
				}
			}
		}
		newShape.setApplicationType(0);
		newShape.setColumnNumber(type);

		IBaseShape shape = newShape.getShapeByPointer();
		shape.setBookName(sheet.getWorkbook().getName());
		shape.setSheetID(sheet.getIndex());
		shape.setSheetViewID(sheet.getWorkbook().getViewId());

		ShapeAnchor.attach(newShape, sheet);

		paCanvas.fireEvent(ShapeEvents.createSelectEvent(view, newShape));
		updateCommentForObject(newShape);

		wb.getToolbar().enable(
				8388608);
		if (newShape.getObjectType() == 8) {
			return new CellPasteTask(0, -1, sheet,
					rowCount, type);
		}
		return new CellPasteTask(2, -1, sheet,
				rowCount, type);
	}

	/** Puts the object value into the cell of the sheet and attaches it to that sheet. */
	public void register(app.model.sheet.SheetModel sheet, int row, int column, app.model.object.ObjectValue value) {
		// A null value goes into the cell as null without being bound. Otherwise the value is
		// bound and marked attached before it is stored.
		if (value != null) {
			value.setSheet(sheet);
			value.setAttached(true);
		}
		sheet.setCellValue(row, column, value);
	}

	/** Puts a copy of the object value into the cell of the sheet (the source keeps its own). */
	public void copyObject(app.model.sheet.SheetModel sheet, int row, int column, app.model.object.ObjectValue value) {
		// The clone is registered, so the cell and the source hold different objects; null stays
		// null.
		register(sheet, row, column, value == null ? null : (app.model.object.ObjectValue) value.clone());
	}

	/** Lets go of the object a cell of the sheet held (a drop overwrites the cell): it is detached. */
	public void release(app.model.sheet.SheetModel sheet, app.model.object.ObjectValue value) {
		// Null is ignored. The attached flag is cleared before detach runs.
		if (value != null) {
			value.setAttached(false);
			value.detach();
		}
	}

	/**
	 * Removes the object at the given layer and returns a CellPasteTask of kind 1 with the count
	 * that removeAt reports.
	 */
	@Override
	public Change removeObject(int layer) {
		int rowCount = ((ClipPasteHelper) model).removeAt(layer);
		return new CellPasteTask(1, 0,
				((ClipPasteHelper) model).getSheet(), rowCount, layer);
	}

	/**
	 * Places a newly created object. When a current canvas is larger than the object in both width
	 * and height, the object goes into the canvas with its own undo step. Otherwise a chart sheet
	 * clamps it into the view bounds, and an ordinary sheet puts it at the active cell, pulled
	 * back inside the sheet. The object is then recorded, added with undo when it has no parent,
	 * selected or hidden according to the view's comment hiding, and kept in commentObject.
	 */
	@Override
	public void addGraphObject(ISolidObject shape, String operator) {

		if (shape != null) {
			SheetView sv = (SheetView) ((CellEditView) view).getParent();
			Rectangle2D shapeRect = shape.getRectBounds();
			Canvas currentCanvas = getCurrentCanvas();
			if (currentCanvas != null
					&& currentCanvas.getWidth() > shapeRect.getWidth()
					&& currentCanvas.getHeight() > shapeRect.getHeight()) {
				Change statechanges = CanvasActions.addToCanvas(
						this, currentCanvas, shape);
				model.fireUndoableEditUpdate(statechanges, operator);
			} else {
				if (sv != null) {
					Sheet ss = sv.getSheet();

					if (ss.isChartSheet()) {
						float x = shape.getX();
						float y = shape.getY();
						float x2 = shape.getX2();
						float y2 = shape.getY2();
						Rectangle2D.Float editorBounds = RegionData
								.getViewBounds((CellEditView) getView());
						// Clamping keeps a 2-unit margin. A start before the edge moves the whole
						// object in, while an end beyond the edge is cut back, which shrinks the
						// object.
						if (x < editorBounds.x) {
							x = editorBounds.x + 2;
							x2 = x + shape.getWidth();
						}
						if (x2 > editorBounds.x + editorBounds.width) {
							x2 = editorBounds.x + editorBounds.width - 2;
						}
						if (y < editorBounds.y) {
							y = editorBounds.y + 2;
							y2 = y + shape.getHeight();
						}
						if (y2 > editorBounds.y + editorBounds.height) {
							y2 = editorBounds.y + editorBounds.height - 2;
						}
						shape.setBounds(x, y, x2, y2);
					} else {

						int aq = sv.getPaneIndex();
						double x = sv.getColumnX(aq, sv.getActiveColumn(), false);
						double y = sv.getRowY(aq, sv.getActiveRow(), false);

						float cellWidth = ss.getSheetWidth();
						float cellHeight = ss.getSheetHeight();
						// The active cell's top-left corner is the start point; negative values
						// become 0.
						if (x < 0)
							x = 0;
						if (y < 0)
							y = 0;
						// 调整图形位置，不超出单元格的右、下边界

						if (x + shapeRect.getWidth() > cellWidth) {
							// With sheet width 1000, x 950 and width 100, x becomes 950 + (1000 -
							// 1050) = 900, so the right edge meets the sheet edge. For objects
							// wider than the sheet, the later clamp to 0 wins.
							x += cellWidth
									- (x + shapeRect.getWidth());
						}
						if (y + shapeRect.getHeight() > cellHeight) {
							y += cellHeight
									- (y + shapeRect.getHeight());
						}
						if (x < 0) {
							x = 0;
						}
						if (y < 0) {
							y = 0;
						}

						// Right-to-left sheets mirror x against the sheet width.
						if (ss.isRightToLeft()) {
							shape.setBounds(
									(float) (cellWidth - x
											- shapeRect.getWidth()), (float) y,
									(float) shapeRect.getWidth(),
									(float) shapeRect.getHeight());
						} else {
							shape.setBounds(
									(float) x, (float) y,
									(float) shapeRect.getWidth(),
									(float) shapeRect.getHeight());
						}
					}
				}
			}

			// The add is recorded before the object goes into the model.
			ShapeRecorder.recordAdd(this, shape);

			if (shape.getParentObject() == null) {
				model.fireUndoableEditUpdate(addObject(shape), operator);
				getModel().fireStateChangeEvent(
						ShapeEvents.createObjectEvent(view, shape,
								100));
			}

			// When the view hides comments, the new object is hidden (hide 2) and unselected
			// instead of selected.
			if (!((CellEditView) getView()).isCommentsHidden()) {
				select(shape, true, false, true);
			} else {
				shape.setHide(2);
				shape
						.setSelected(view, false);
			}
			// Kept so that stopEditingView can record the end of editing for this object.
			commentObject = shape;
			sv.refreshObjects();
			SelectionTracker.update(null, -1, -1);
			updateCommentForObject(commentObject);
		}
	}

	/**
	 * Places a WordArt object: into a large enough canvas, as addGraphObject does, otherwise
	 * centred in the editor bounds. For example, editor bounds 0, 0, 800, 600 and a 200 by 100
	 * object give 300, 250. The object is then kept inside those bounds, mirrored on right-to-left
	 * sheets, fitted to the view bounds, added under the insert-WordArt undo name, and selected or
	 * hidden like addGraphObject.
	 */
	@Override
	public void addWordArtObject(ISolidObject shape) {

		Rectangle2D editorBounds = getEditorBounds();
		Rectangle2D shapeRect = shape.getRectBounds();
		Canvas currentCanvas = getCurrentCanvas();
		String operator = "插入艺术字";
		if (currentCanvas != null
				&& currentCanvas.getWidth() > shapeRect.getWidth()
				&& currentCanvas.getHeight() > shapeRect.getHeight()) {
			Change statechanges = CanvasActions.addToCanvas(this,
					currentCanvas, shape);
			model.fireUndoableEditUpdate(statechanges, operator);
		} else if (editorBounds != null) {
			double x = editorBounds.getX()
					+ (editorBounds.getWidth() - shapeRect.getWidth()) / 2;
			double y = editorBounds.getY()
					+ (editorBounds.getHeight() - shapeRect.getHeight()) / 2;

			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}

			// 文字为回车时，以单元格大小为该对象的大小

			String text = ((WordArtShape) shape.getShapeByPointer())
					.getText();
			// Text made only of newlines, including empty text, makes the object fill the whole
			// editor bounds and updates its anchor instead of being centred.
			boolean isReturn = true;
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != '\n') {
					isReturn = false;
				}
			}
			if (isReturn) {
				shape.setBounds((float) editorBounds.getX(),
						(float) editorBounds.getY(),
						(float) editorBounds.getWidth(),
						(float) editorBounds.getHeight());
				ShapeAnchor.update(shape);
			} else {
				if (x + shapeRect.getWidth() > editorBounds.getX()
						+ editorBounds.getWidth()) {
					x += editorBounds.getX() + editorBounds.getWidth()
							- (x + shapeRect.getWidth());
				}

				if (y + shapeRect.getHeight() > editorBounds.getY()
						+ editorBounds.getHeight()) {
					y += editorBounds.getY() + editorBounds.getHeight()
							- (y + shapeRect.getHeight());
				}
				if (x < 0) {
					x = 0;
				}
				if (y < 0) {
					y = 0;
				}

				SheetView sv = (SheetView) ((CellEditView) view)
						.getParent();

				if (sv.isRightToLeft()) {
					shape.setBounds(
							(float) (sv.getSheet().getSheetWidth() - x - shapeRect
									.getWidth()), (float) y, (float) shapeRect
									.getWidth(), (float) shapeRect.getHeight());
				} else {
					shape.setBounds((float) x, (float) y,
							(float) shapeRect.getWidth(),
							(float) shapeRect.getHeight());
				}
			}
			Rectangle2D.Float editorBounds2 = RegionData
					.getViewBounds(view);
			CanvasActions.fitToBounds(editorBounds2, shape);
		}

		if (shape.getParentObject() == null) {
			model.fireUndoableEditUpdate(addObject(shape),
					"插入艺术字");
		}

		if (!((CellEditView) getView()).isCommentsHidden()) {
			select(shape, true, false, true);
		} else {
			shape.setHide(2);
		}
		getModel().fireStateChangeEvent(
				ShapeEvents.createObjectEvent(view, shape,
						100));
		commentObject = shape;
		((SheetView) ((CellEditView) view).getParent()).refreshObjects();
		SelectionTracker.update((SheetView) ((CellEditView) view).getParent(), -1, -1);
		updateCommentForObject(commentObject);
		context.getStatusBar().setMessage("就绪");
	}

	/**
	 * Both forms centre the object in the visible area and report false.
	 */
	@Override
	public boolean setBarCodePos(ISolidObject obj, boolean l, boolean l2) {
		centerObjectInView(obj);
		return false;
	}

	@Override
	public boolean setBarCodePos(ISolidObject obj, long offset, boolean l,
			boolean l2) {
		centerObjectInView(obj);
		return false;
	}

	/**
	 * Chart sheets centre in the view bounds, other sheets in getEditorBounds. With bounds at 100,
	 * 50 sized 800 by 600 and a 200 by 100 object, x = 100 + 300 = 400 and y = 50 + 250 = 300.
	 * Right-to-left sheets then mirror x against the sheet width. The return value is false.
	 */
	private boolean centerObjectInView(ISolidObject obj) {
		SheetView sv = (SheetView) ((CellEditView) view).getParent();
		Sheet ss = sv.getSheet();
		Rectangle2D r = ss.isChartSheet() ? RegionData
				.getViewBounds((CellEditView) getView())
				: getEditorBounds();
		float x = (float) (r.getX() + (r.getWidth() - obj.getWidth()) / 2);
		float y = (float) (r.getY() + (r.getHeight() - obj.getHeight()) / 2);
		if (sv.isRightToLeft()) {
			obj.setBounds(ss.getSheetWidth() - x - obj.getWidth(), y,
					obj.getWidth(), obj.getHeight());
		} else {
			obj.setBounds(x, y, obj.getWidth(), obj.getHeight());
		}
		return false;
	}

	/**
	 * Converts the active pane's visible extent into object coordinates. x values are divided by
	 * the view scale, and y values by the view scale divided by the width-height scale. At scale 2
	 * and width-height scale 1, a view left of 200 gives 100. Outside a SheetView the result is
	 * the view's size from 0, 0; with no view it is an empty rectangle.
	 */
	public Rectangle2D getEditorBounds() {
		CellEditView view = (CellEditView) getView();

		if (view != null) {
			if (view.getParent() instanceof SheetView) {
				SheetView sv = (SheetView) view.getParent();

				int sheetIndex = sv.getPaneIndex();

				double viewScale = this.view.getViewScale();
				double visibleViewScale = viewScale
						/ this.view.getWHScale();
				double minX = sv.getViewLeft(sheetIndex) / viewScale;
				double minY = sv.getViewTop(sheetIndex)
						/ visibleViewScale;
				double maxX = sv.getViewRight(sheetIndex)
						/ viewScale;
				double maxY = sv.getViewBottom(sheetIndex)
						/ visibleViewScale;

				return new Rectangle2D.Double(minX, minY, maxX - minX, maxY
						- minY);
			}
			return new Rectangle2D.Float(0.0f, 0.0f, view.getWidth(), view.getHeight());
		}
		return new Rectangle2D.Float(0.0f, 0.0f, 0.0f, 0.0f);

	}

	/**
	 * Regrouping, changing the shape type and changing a connector each resynchronise the comment
	 * status for the resulting selection.
	 */
	@Override
	public void regroup() {
		super.regroup();
		synchronizeCommentState(getSelectedObjects());
	}

	@Override
	public void changeType(int type) {
		super.changeType(type);
		synchronizeCommentState(getSelectedObjects());
	}

	/**
	 * Only for a CellEditView. A pending change range, where start differs from end, is committed;
	 * otherwise the caret is placed at the change start.
	 */
	public void commitEditorChange() {
		if (view instanceof CellEditView) {
			TextEditor formu = ((CellEditView) view)
					.getEditor();
			long startChange = formu.getChangeStart();
			long endChange = formu.getChangeEnd();
			if (startChange != endChange) {
				formu.commitChange(startChange, endChange);
			} else {
				formu.getCaret().setPosition(startChange);
			}
		}
	}

	@Override
	public boolean isHasAutoShape() {
		return ((ClipPasteHelper) model).hasAutoShape();
	}

	/**
	 * The view's size from 0, 0 when both sides are positive, otherwise an empty rectangle. Other
	 * view types also get an empty one.
	 */
	@Override
	public Rectangle getViewPortSize() {
		if (this.view instanceof CellEditView) {
			CellEditView cellView = (CellEditView) this.view;
			int w = cellView.getWidth();
			int h = cellView.getHeight();

			if (w > 0 && h > 0) {
				return new Rectangle(0, 0, w, h);
			} else {
				return new Rectangle(0, 0, 0, 0);
			}
		} else {
			return new Rectangle(0, 0, 0, 0);
		}
	}

	/**
	 * The result does not depend on the selected objects. It is the sheet-coordinate rectangle of
	 * the pane's visible cells: from the top of the row before the top row and the left of the
	 * column before the left column, to the top of the bottom row and the left of the right
	 * column. Chart sheets return the view bounds, and a view outside a SheetView returns its own
	 * size. nudgeObjects uses this rectangle as the limit for moving.
	 */
	public Rectangle getSelectionBounds() {
		if (this.view instanceof CellEditView) {
			CellEditView cellView = (CellEditView) this.view;
			if (cellView.getParent() instanceof SheetView) {
				SheetView sv = (SheetView) cellView.getParent();
				int aq = sv.getPaneIndex();

				Sheet ss = sv.getSheet();
				if (ss.isChartSheet()) {
					return RegionData.getViewBounds(this.view).getBounds();
				}
				int sy = SheetFrameUtil.getRowTop(ss, 0,
						sv.getTopRow(aq) - 1);
				int sx = SheetFrameUtil.getColumnLeft(ss, 0,
						sv.getLeftColumn(aq) - 1);
				int width = cellView.getWidth();
				int height = cellView.getHeight();
				if (sv.getBottomRow(aq) == 1048575) {
					int ey = SheetFrameUtil.getRowTop(ss, 0,
							sv.getBottomRow(aq));
					int clippedHeight = ey < sy + height ? ey - sy : height;
				}

				if (sv.getRightColumn(aq) == 16383) {
					int ex = SheetFrameUtil.getColumnLeft(ss, 0,
							sv.getRightColumn(aq));
					int clippedWidth = ex < sx + width ? ex - sx : width;
				}
				int ey = SheetFrameUtil.getRowTop(ss, 0, sv.getBottomRow(aq));
				int ex = SheetFrameUtil.getColumnLeft(ss, 0, sv.getRightColumn(aq));
				return new Rectangle(sx, sy, ex - sx, ey - sy);
			} else {
				return new Rectangle(0, 0, cellView.getWidth(), cellView
						.getHeight());
			}
		} else {
			return new Rectangle(0, 0, 0, 0);
		}

	}

	@Override
	public void changeConnector(int type) {
		super.changeConnector(type);
		synchronizeCommentState(getSelectedObjects());
	}

	/** The object at index of the object list of the given kind (49: the sheet's drawing objects). */
	public ISolidObject getObjectByIndex(int kind, int objectId) {
		return getObjectByIndex(objectId);
	}

	/**
	 * Null when the model is not a ClipPasteHelper; otherwise whatever the model holds for that
	 * id.
	 */
	public ISolidObject getObjectByIndex(int objectId) {
		if (model instanceof ClipPasteHelper) {
			return ((ClipPasteHelper) model).getObject(objectId);
		}
		return null;
	}

	/**
	 * Repositions an existing comment object next to its cell, with the same anchors as
	 * fillCommentText but different limits. Non-positive values become 0 instead of 2, and on
	 * right-to-left sheets the right edge sits 15 left of the mirrored anchor. With sheet width
	 * 1000, x 200 and width 130, the right-to-left x is 1000 - 200 - 15 - 130 = 655. The sheet's
	 * object vector then receives call 16 with the object.
	 */
	public static void positionCommentObject(Sheet sheet,
			ISolidObject commentObj, int row, int column) {
		CellRange range = sheet.getMergedRange(row, column);
		int x, y;

		if (range != null) {
			x = LayoutUtil.getColumnX(sheet, 0, range.getEndColumn() + 1);
			y = LayoutUtil.getRowY(sheet, 0, range.getStartRow() - 1);
		} else {
			x = LayoutUtil.getColumnX(sheet, 0, column + 1);
			y = LayoutUtil.getRowY(sheet, 0, row - 1);
		}

		if (sheet.isRightToLeft()) {
			x = sheet.getSheetWidth() - x - 15 - commentObj
					.getWidth();
		} else {
			if (x <= 0) {
				x = 0;
			} else {
				x += 15;
			}
		}

		if (y <= 0) {
			y = 0;
		} else {
			y -= 10;
		}

		commentObj.setXY(x, y);

		sheet.getObjectVector().call(16, commentObj);
	}

	/**
	 * Moves this mediator to another model; the same model returns at once. The old model loses
	 * the view as listener and this mediator as registered mediator, the current bean is dropped,
	 * and the new model is marked active and registered. Each view then listens to the new model,
	 * takes its pane's area from the new sheet (which must be an emo.sheet.SpreadSheet for the
	 * cast), and refires the selected objects with event 101. Unless editing is allowed or the
	 * status bar is refreshing, the selection is then cleared. With no views, nothing follows the
	 * registration.
	 */
	@Override
	public void registerModel(ShapeModel newModel) {
		if (model == newModel) {
			return;
		}
		if (model != null) {
			model.removeStateChangeListener((CellEditView) getView());
			((ClipPasteHelper) model).registerMediator(this, false);
		}

		removeBean();
		model = newModel;
		((ClipPasteHelper) model).setActive(true);

		((ClipPasteHelper) model).registerMediator(this, true);
		int i = 0;
		int size = views.size();

		if (size != 0) {
			while (i < size) {
				CellEditView view = (CellEditView) (views.get(i));
				model.addStateChangeListener(view);

				view.setModelChanged(true);
				view.getRegion()
						.setArea(((emo.sheet.SpreadSheet) ((ClipPasteHelper) newModel).getSheet())
								.getPaneInfo(view.getPaneIndex()).getArea());
				view.getRegion().setViewLocation(view.getViewLocation());

				ISolidObject[] objects = getSelectedObjects();
				if (objects != null) {
					for (int j = 0; j < objects.length; j++) {
						objects[j].setShowBoundsChanged(true);
						// Every selected object is marked as having changed bounds. Type-3 chart
						// objects whose source can still be found also get their chart painter
						// refreshed.
						if (objects[j].getObjectType() == 3) {
							SolidContentInterface content = objects[j]
									.getDataByPointer();
							if (content instanceof ChartData) {
								ChartData desc = (ChartData) content;
								if (ChartSourceUtil.findSource(desc.getSourceName(),
										desc.getSourceRange(),
										false) != null) {
									((ChartPainter) desc.getChartControl()
											.getPainter())
											.refresh();
								}
							}

						}
					}
				}
				model.fireStateChangeEvent(ShapeEvents.createObjectsEvent(this.view, objects, 101));
				i++;
			}
			if (context.getSettings().canEdit(context) || context.getStatusBar()
					.isRefreshing()) {
				return;
			}
			deSelectAll();
			return;
		}
	}

	/**
	 * Returns the mediator's own view list, not a copy, so changes made by callers affect this
	 * mediator.
	 */
	public ArrayList getViews() {
		return views;
	}

	public void repaintViews() {
		int i = 0;
		int size = views.size();
		if (size != 0) {
			while (i < size) {
				CellEditView view = (CellEditView) (views.get(i));
				view.repaint();
				i++;
			}
			return;
		}
	}

	/**
	 * Clears the selection. A single type-3 chart first stops editing. Edit state -2 then does
	 * nothing; a positive state deletes the chart's text selection or erases chart data; otherwise
	 * the chart object itself is deleted as one undo step under UndoNames.names[6]. With nothing
	 * selected on a chart sheet, the active chart is cleared the same way. Other cases run a
	 * pending ClearCommand or delete the selection under the clear undo name. Unless an early
	 * return was taken, the selection flag is then reset and the sheet view's dynamic data and
	 * headers are refreshed.
	 */
	@Override
	public void clearContent() {
		SheetView sv = (SheetView) ((CellEditView) getView())
				.getParent();

		if (sv != null) {
			ChangeList statechanges = new ChangeList();
			boolean flag = false;
			ISolidObject[] objects = getSelectedObjects();
			if (objects != null && objects.length == 1
					&& objects[0].getObjectType() == 3) {
				if (objects[0].getDataByPointer() instanceof ChartData) {
					ChartControl cm = ((ChartData) objects[0]
							.getDataByPointer()).getChartControl();
					cm.stopEditing();
					int selPoints = cm.getEditState();
					if (selPoints == -2) {
						return;
					}
					if (selPoints > 0) {
						if (cm.isTextEditing())
							cm.getTextEditor().getController()
									.deleteSelection(cm.getTextEditor());
						else
							ChartDataEraser.clear(cm);
						return;
					} else {
						((CellEditView) getView()).stopChartEdit();
						statechanges.addEdit(deleteSelectObjects());
						sv.setEditingChart(null);
						flag = true;
					}
				}
			} else if (objects == null || objects.length == 0) {
				if (sv.getWorkbook().getActiveSheet().isChartSheet()) {
					ChartControl chart = sv.getActiveChart();
					chart.stopEditing();
					if (chart.isTextEditing())
						chart.getTextEditor().getController()
								.deleteSelection(chart.getTextEditor());
					else
						ChartDataEraser.clear(chart);
					return;
				}
			}

			if (flag) {
				statechanges.end();
				fireUndoableEditUpdate(statechanges,
						UndoNames.names[6]);
			} else {
				if (ClearCommand.hasPending()) {
					ClearCommand.execute(true);
				} else {
					Change edit = deleteSelectObjects();
					fireUndoableEditUpdate(edit, "清除");
				}
			}

		}
		setObjectSelected(false);
		if (sv != null) {
			sv.updateDynamicData(true);
			sv.refreshHeaders();
		}
	}

	/**
	 * Replaces the object that stopEditingView records.
	 */
	public void setCurrentObject(ISolidObject currentShape) {
		commentObject = currentShape;
	}

	/**
	 * Looks up the cell's comment text on the model's sheet and forces the hover comment to show
	 * (show true), without notification.
	 */
	public void showCommentAt(int row, int column) {
		commentText = CommentText.getText(
				((ClipPasteHelper) model).getSheet(), row, column);
		updateCommentShape(commentText, row, column, true, false);
	}

	/**
	 * -1 marks that there is no previous cell. The next updateCommentAt then treats any cell as
	 * new, and its status refresh may run for a marked cell.
	 */
	public void resetLastPosition() {
		lastRow = -1;
		lastColumn = -1;
	}

	/**
	 * While a view is editing (edit mode not 0), the last cell is forgotten and nothing is shown.
	 */
	public void updateCommentAt(int row, int column) {
		boolean changed = (lastRow != row) | (lastColumn != column);
		if (view.getEditMode() != 0) {
			lastRow = lastColumn = -1;
			return;
		}
		if (changed) {
			SheetView sv = (SheetView) ((CellEditView) getView())
					.getParent();
			int index = sv == null ? -1 : sv.getFindIndex();
			Sheet ow = ((ClipPasteHelper) model)
					.getSheet();
			// The status bar is refreshed when leaving a marked cell. It is also refreshed on
			// arriving at a marked cell with no previous cell and no find index, but not while the
			// message mentions a circular reference or a found-in-records result. It is never
			// refreshed while the status bar is modal. This keeps those messages from being
			// overwritten on the first move.
			if ((CommentStore.isMarkedCell(ow, lastRow,
					lastColumn)
					|| (CommentStore.isMarkedCell(
							ow, row, column)
							&& lastRow == -1
							&& lastColumn == -1 && index == -1 && ((StatusBar) context
							.getStatusBar()).messageLabel.getText().indexOf(
							"循环引用") == -1
							&& ((StatusBar) context
									.getStatusBar()).messageLabel.getText().indexOf(
									"条记录中找到") == -1))
					&& !context.getStatusBar().isModal()) {
				context.getStatusBar().refresh(
						ow);
			}
			// The hover comment is updated with notify true, and the cell is then remembered, so a
			// later call with the same cell does nothing.
			commentText = CommentText.getText(
					((ClipPasteHelper) model).getSheet(), row, column);
			updateCommentShape(commentText, row, column, false, true);
			lastRow = row;
			lastColumn = column;
		}
	}

	/**
	 * Shows, swaps or hides the temporary hover comment, acting only when show is true or the cell
	 * differs from the last one. The cell's comment number leads to the stored comment object
	 * (bean). With neither a bean nor text, the hover copy is hidden and commentIndex reset. A
	 * stored comment gets a fresh copy only when the comment mode is not 0, and a cell with text
	 * but no stored object gets a copy built from the text. In both cases the copy becomes the
	 * temporary comment and is announced by a select event.
	 */
	private void updateCommentShape(String comment, int row, int column,
			boolean show, boolean notify) {
		if (show || row != lastRow || column != lastColumn) {
			Workbook workbook = ((ClipPasteHelper) model)
					.getWorkbook();
			int objectId = CommentStore.getCommentNumber(
					workbook.getActiveSheet(), row, column);
			ISolidObject bean = CommentStore.getCommentObject(workbook,
					workbook.getActiveSheet(), objectId);

			if (bean == null && comment == null) {
				if (((ClipPasteHelper) model).getTempComment() != null) {
					((ClipPasteHelper) model).showTempComment(null, notify);
					getModel()
							.fireStateChangeEvent(
									ShapeEvents.createSelectEvent(
											(CellEditView) getView(), null));
				}
				commentIndex = -1;
			} else {
				// Finds the model's comment carrying the new cell's number. When it is also the
				// comment hovered before (commentIndex) and is not selected, its visibility is set
				// back from commentVisibleFlag. The first match ends the search.
				ISolidObject[] objects = model.getCurrentObjects();
				if (objects != null) {
					for (int i = 0; i < objects.length; i++) {
						if ((objects[i].getColumnNumber() == objectId)
								&& objects[i].getObjectType() == 10) {
							if ((objects[i].getColumnNumber() == commentIndex)
									&& !objects[i].isSelected()) {
								objects[i]
										.setCommentVisible(commentVisibleFlag ? 1
												: 0);
							}
							break;
						}
					}
				}

				if (bean != null) {
					if (context.getSettings().getCommentMode() != 0) {
						// The stored comment's own visibility is saved before the copy is shown,
						// so hideComment can restore it later.
						commentVisibleFlag = bean
								.getCommentVisible() == 1;

						createCommentShape(
								comment,
								bean,
								((ClipPasteHelper) model)
										.getSheet(), row,
								column);
						((ClipPasteHelper) model).attachObject(commentShape);

						// removeBean runs between attaching and showing the copy, which resets
						// tool states 343 and 342.
						removeBean();
						((ClipPasteHelper) model).showTempComment(commentShape,
								notify);

						commentIndex = objectId;
						getModel()
								.fireStateChangeEvent(
										ShapeEvents.createSelectEvent(
												(CellEditView) getView(),
												commentShape));
					} else if (((ClipPasteHelper) model).getTempComment() != null) {
						((ClipPasteHelper) model).showTempComment(null, notify);
						getModel()
								.fireStateChangeEvent(
										ShapeEvents.createSelectEvent(
												(CellEditView) getView(), null));
						commentIndex = -1;
					} else {
						commentIndex = -1;
					}
				} else {
					createCommentShape(comment, null,
							((ClipPasteHelper) model)
									.getSheet(), row, column);
					removeBean();
					// The status message is read before showTempComment and written back trimmed
					// afterwards, so it stays as it was before the hover copy appeared.
					String text = ((StatusBar) context.getStatusBar()).messageLabel
							.getText();
					((ClipPasteHelper) model).showTempComment(commentShape,
							notify);
					context.getStatusBar().setMessage(text.trim());
					getModel()
							.fireStateChangeEvent(
									ShapeEvents.createSelectEvent((CellEditView) getView(),
											commentShape));
					commentIndex = -1;
				}
			}
		}
	}

	/**
	 * Builds the hover copy in commentShape. Recalculation is switched off, and its previous
	 * setting is restored in the finally block even when an exception is thrown. From a stored
	 * comment, the object is cloned and its text copied through the document clipboard; from plain
	 * text, a new comment object is created and sized to its text.
	 */
	private void createCommentShape(String comment, ISolidObject bean, Sheet ss,
			int row, int column) {

		boolean values = ss.getWorkbook().getRecalcOptions().isEnabled();
		ss.getWorkbook().getRecalcOptions().setEnabled(false);
		try {
			if (bean != null) {
				commentShape = (ISolidObject) bean.clone(bean
						.getCellObjectSheet(), bean.getCellObjectSheet(),
						536870912, false);

				SolidContentInterface content = bean.getDataByPointer();
				if (content != null && content instanceof TextBoxData) {
					TextBoxData po = (TextBoxData) content;

					TextSection range = po.getSection();

					TextDocument doc = po.getEditor().getDocument();

					// The copying flag is set around the copy and paste and cleared after them.
					// The copy's editor is cleared before the fragment is pasted into its section,
					// and a null fragment leaves it empty.
					ClipState.setCopying(true);
					TextFragment drp = (TextFragment) doc
							.copy(new ClipItem(ss.getBookModel().getMainControl()).getDataBinder(), range);
					TextBoxData tup = (TextBoxData) commentShape.getDataByPointer();
					tup.setAutoSize(12);
					tup.setState((byte) -1);

					range = tup.getSection();
					doc = tup.getEditor().getDocument();
					tup.getEditor().clear();
					if (drp != null) {
						doc.paste((ContentNode) drp, range);
					}
					ClipState.setCopying(false);

					DocumentRefresher.refreshFields(doc);
					DocumentRefresher.refreshLayout(doc);
					if (context.getActiveView() != null) {
						context.getActiveView().getShapeView().recalcTextBox(
								commentShape, 1);
					}
				}

				// The copy gets column number -1, so it no longer carries the number of the stored
				// comment, and it is marked visible.
				commentShape.setColumnNumber(-1);
				commentShape.setCommentRow(row);
				commentShape.setCommentColumn(column);

				commentShape.setCommentVisible(1);
				// With text, the text is split at the first newline: "abc:\nhello" gives header
				// "abc:" and rest "\nhello", and without a newline the rest is empty. The rest,
				// followed by a blank line and the bracketed cell-comment tag, is inserted first
				// in plain 9 point. The header is then inserted in bold at the same position,
				// which puts it in front. The width is the header's text width plus the scaled
				// left and right insets, and the height is 160.
				if (comment != null) {
					int index = comment.indexOf("\n");
					String usernameWithColon = comment;
					if (index >= 0) {
						usernameWithColon = comment.substring(0, index);
					}
					String text = index >= 0 ? comment.substring(index, comment.length()) : "";

					String name = "\n\n[单元格批注]\n";
					TextBoxData theDocumentPanel = (TextBoxData) commentShape
							.getDataByPointer();
					TextEditor formu = theDocumentPanel.getEditor();

					formu.beginUpdate();
					TextDocument theDocument = formu.getDocument();
					TextAttributes attributes = new TextAttributes();
					AttributeHelper attrHelper = theDocument.getAttributeHelper();
					attrHelper.setFontSize(attributes, 9.0F);
					long insertPosition = theDocumentPanel.getSection().getStart(theDocument);
					theDocument.insertString(insertPosition, text.concat(name),
							attributes);
					attrHelper.setBold(attributes, true);
					theDocument.insertString(insertPosition, usernameWithColon,
							attributes);
					formu.endUpdate();
					int commentWidth = LayoutUtil.getTextWidth(
							usernameWithColon,
							LayoutUtil.getFontMetrics(LayoutUtil.getFont(attrHelper.getAsianFontName(
									attributes), 1, attrHelper.getFontSize(attributes), 1.0F)),
							LayoutUtil.getFontMetrics(LayoutUtil.getFont(attrHelper.getLatinFontName(
									attributes), 1, attrHelper.getFontSize(attributes), 1.0F)))
							+ ((TextInsets.getLeftInset(commentShape.getShareAttLib(),
									commentShape.getTextAttRow(), commentShape.getTextAttLib())
									+ TextInsets.getRightInset(commentShape.getShareAttLib(),
											commentShape.getTextAttRow(), commentShape.getTextAttLib()))
									* Units.pixelScale);

					commentShape.setSize(commentWidth, 160.0F);
					positionCommentObject(ss, commentShape,
							row, column);
				} else {
					// Without text, a stored comment that is already visible or selected is used
					// itself instead of the copy, after the copy's sheet is notified with 49, -1.
					// Otherwise the copy is positioned at the cell.
					if (bean.getCommentVisible() == 1
							|| bean.isSelected()) {
						((SolidObject) commentShape).notifySheet(
								commentShape.getCellObjectSheet(), 49, -1);
						commentShape = bean;
					} else {
						positionCommentObject(ss, commentShape,
								row, column);
					}
				}
				// In both cases the status bar shows the stored comment's own cell.
				context
						.getStatusBar()
						.showComment(
								bean.getCommentRow(), bean
										.getCommentColumn());
			} else {
				// Without a stored object the text must not be null, since it is searched for a
				// newline. Here the header keeps the newline: "abc:\nhello" gives header "abc:\n"
				// and body "hello".
				Workbook sheet = ss
						.getWorkbook();
				int sheetIndex = ss.getIndex();
				commentShape = getSolidObject(10);
				commentShape.setCommentRow(row);
				commentShape.setCommentColumn(column);
				commentShape.setCommentVisible(1);

				int index = comment.indexOf("\n");
				String usernameWithColon = comment;
				if (index >= 0) {
					usernameWithColon = comment.substring(0, index + 1);
				}
				TextBoxData solidObj = (TextBoxData) commentShape
						.getDataByPointer();
				TextDocument theDocument = solidObj.getEditor().getDocument();
				TextAttributes attributes = new TextAttributes();
				AttributeHelper attrHelper = theDocument.getAttributeHelper();
				int width = LayoutUtil.getTextWidth(
						usernameWithColon,
						LayoutUtil.getFontMetrics(LayoutUtil.getFont(attrHelper.getAsianFontName(
								attributes), 1, attrHelper.getFontSize(attributes), 1.0F)),
						LayoutUtil.getFontMetrics(LayoutUtil.getFont(attrHelper.getLatinFontName(
								attributes), 1, attrHelper.getFontSize(attributes), 1.0F)))
						+ ((TextInsets.getLeftInset(commentShape.getShareAttLib(),
								commentShape.getTextAttRow(), commentShape.getTextAttLib())
								+ TextInsets.getRightInset(commentShape.getShareAttLib(),
										commentShape.getTextAttRow(), commentShape.getTextAttLib()))
								* Units.pixelScale);

				// The width comes from the header as above; the height is 80 until the text is
				// laid out.
				commentShape.setSize(width, 80);
				String usernameText = comment.substring(index + 1, comment
						.length());
				// 防止只有用户名没有内容的情况
				if (usernameText.equals("")) {
					usernameText = " ";
				}
				fillCommentText(sheet, sheetIndex, commentShape,
						usernameWithColon, usernameText, row, column);

				// The final height is the scaled top and bottom insets plus the heights of the
				// first five laid-out lines across all paragraphs. With fewer lines, it is padded
				// with the last line's height. For insets of 4 and two lines of 12 this gives 4 +
				// 24 + 3 x 12 = 64; with no lines only the insets remain.
				TextView ptg = solidObj.getRootView();
				float defaultHeight = (TextInsets.getTopInset(commentShape
						.getShareAttLib(), commentShape.getTextAttRow(), commentShape
						.getTextAttLib())
						+ TextInsets.getBottomInset(commentShape.getShareAttLib(), commentShape
								.getTextAttRow(), commentShape.getTextAttLib()))
						* Units.pixelScale;
				TextView pSON = ptg.getFirstChild();
				int maxRowsAllowed = 5;
				int m = 0;
				float height = 0;
				for (; m < maxRowsAllowed && pSON != null; pSON = pSON.getNextSibling()) {
					TextView child = pSON.getFirstChild();
					for (; m < maxRowsAllowed && child != null; m++, child = child
							.getNextSibling()) {
						height = child.getSpan((byte) 1);
						defaultHeight += height;
					}
				}
				// 不足五行时按最后一行的高度补足
				if (m < maxRowsAllowed) {
					defaultHeight += (maxRowsAllowed - m) * height;
				}
				commentShape.setSize(width, defaultHeight);
			}

			// Whichever object ends up in commentShape, the copy or the stored comment, is
			// unhidden.
			commentShape.setHide(0);
		} finally {
			ss.getWorkbook().getRecalcOptions().setEnabled(values);
		}
	}

	/**
	 * 隐藏当前批注内容
	 */
	public void hideComment() {
		// Hides the hover comment, but changes nothing when a comment is selected or a view is
		// editing. The stored comment hovered before gets its saved visibility back. When a
		// temporary comment exists it is dropped and the last cell forgotten, so the next
		// updateCommentAt shows the comment again.
		ISolidObject[] solidObjects = getSelectedObjects();
		if (solidObjects != null
				&& solidObjects[0].getObjectType() == 10) {
			return;
		}

		if (((CellEditView) view).getEditMode() != 0) {
			return;
		}
		if (commentIndex != -1) {
			ISolidObject commentObj = getObjectByIndex(commentIndex);
			if (commentObj != null) {
				commentObj
						.setCommentVisible(commentVisibleFlag ? 1
								: 0);
			}
		}

		if (((ClipPasteHelper) model).getTempComment() != null) {
			((ClipPasteHelper) model).setTempComment(null);
			lastRow = lastColumn = -1;
		}
	}

	/**
	 * Drops the hover copy only when it belongs to a stored comment (commentIndex not -1) that was
	 * not shown on its own before hovering. lastRow and lastColumn are kept.
	 */
	public void hideCommentIfUnselected() {
		if (((CellEditView) view).getEditMode() != 0) {
			return;
		}
		if (commentIndex != -1
				&& !commentVisibleFlag
				&& ((ClipPasteHelper) model).getTempComment() != null) {
			((ClipPasteHelper) model).setTempComment(null);
		}
	}

	public void setCommentVisibleFlag(boolean visible) {
		commentVisibleFlag = visible;
	}

	/**
	 * Finds the comment id of a cell. For a CellRecord, attribute 32709 is used when valid and
	 * passed, with the cell, through the model's resolveCommentId; otherwise attribute 32716 is
	 * used when valid. Any other cell, and any invalid value, gives -1.
	 */
	private int findCommentIndex(Sheet sheet, int row, int column) {
		CellData obj = sheet.getCell(row, column);
		int objectId = -1;
		if (obj instanceof emo.sheet.CellRecord) {
			objectId = obj.getAttribute(32709);
			if (LayoutUtil.isValidId(objectId)) {
				objectId = ((ClipPasteHelper) model).resolveCommentId(
						objectId, row, column);
			} else {
				objectId = obj
						.getAttribute(32716);
				if (!LayoutUtil.isValidId(objectId)) {
					objectId = -1;
				}
			}
		}
		return objectId;
	}

	/**
	 * Starts editing a comment. With a selection, cell editing stops, and the first selected
	 * object is edited only when it is a comment. Without one, the comment of the active cell is
	 * edited unless there is none or its row or column is hidden. Recording is paused throughout
	 * and resumed on every return, and only the active-cell path records the edit.
	 */
	public void beginEditComment() {
		boolean coward = context.isRecording();
		if (coward) {
			context.setRecording(false);
		}
		CellEditView editor = (CellEditView) (getView());
		((ClipPasteHelper) model).setTempComment(null);
		ISolidObject[] objects = getSelectedObjects();
		if (objects != null) {
			((SheetView) editor.getParent()).stopCellEdit();
			if (objects[0].getObjectType() == 10) {
				select(objects[0], true);
				editor.beginEdit(objects[0]);
			}
			if (coward) {
				context.setRecording(true);
			}
			return;
		}

		SheetView sv = (SheetView) editor.getParent();
		Sheet ss = sv.getSheet();
		int index = findCommentIndex(ss, sv.getActiveRow(),
				sv.getActiveColumn());

		if (index < 0) {
			if (coward) {
				context.setRecording(true);
			}
			return;
		}
		ISolidObject obj = getObjectByIndex(index);
		if (ss.isRowHidden(obj.getCommentRow())
				|| ss.isColumnHidden(obj.getCommentColumn())) {
			if (coward) {
				context.setRecording(true);
			}
			return;
		}
		select(obj, true);
		editor.beginEdit(obj);
		if (coward) {
			context.setRecording(true);
			CommentRecorder.recordEdit(context);
		}
	}

	/**
	 * Toggles whether a comment is shown on its own. A selected comment is deselected,
	 * commentVisibleFlag is set to the opposite of its visibility and recorded, its own visibility
	 * is set to 0, event 140 is fired, and the focus goes to the sheet. Without a selection, the
	 * active cell's comment flips its visibility when its row and column are visible. Tool state
	 * 391 then gets 0 when the comment becomes shown and 1 otherwise, the comment is selected
	 * through an event and scrolled into view, and all views repaint.
	 */
	@Override
	public void showSelectComment() {
		ISolidObject[] objects = getSelectedObjects();
		SheetView sv = (SheetView) ((CellEditView) getView())
				.getParent();
		if (objects != null) { // 如果当前已选中对象
			if (objects[0].getObjectType() == 10) {
				boolean localCommentVisibleFlag = objects[0]
						.getCommentVisible() == 1;
				deSelectAll();
				commentVisibleFlag = !localCommentVisibleFlag;
				CommentRecorder.recordShow(context,
						commentVisibleFlag);
				objects[0]
						.setCommentVisible(0);
				getModel().fireStateChangeEvent(
						ShapeEvents.createObjectEvent(view, objects[0],
								140));
				context.getStatusBar().setMessage("就绪");
				sv.focusSheet(); // 把焦点交给表格
			}
			return;
		}
		// 如果此时未选中对象
		int objectId = findCommentIndex(sv
				.getSheet(), sv.getActiveRow(), sv
				.getActiveColumn());
		if (objectId >= 0) {
			ISolidObject bean = getObjectByIndex(objectId);
			Sheet ss = sv.getSheet();
			if (ss.isRowHidden(bean
					.getCommentRow())
					|| ss.isColumnHidden(bean.getCommentColumn())) {
				return;
			}
			boolean localCommentVisibleFlag = bean
					.getCommentVisible() == 1;
			commentVisibleFlag = !localCommentVisibleFlag;
			CommentRecorder.recordShow(context,
					commentVisibleFlag);
			bean
					.setCommentVisible(localCommentVisibleFlag ? 0
							: 1);
			context
					.getToolState()
					.setValue(
							391,
							commentVisibleFlag ? 0
									: 1);
			getModel()
					.fireStateChangeEvent(
							ShapeEvents.createSelectEvent(
									(CellEditView) getView(), bean));
			scrollShapeToVisible((CellEditView) getView(), bean);
		}
		repaintViews();
	}

	/**
	 * Removes comments (forDelNode false) or adds one (true). With false and a selected comment,
	 * that cell's comment is deleted as one undo step. With false and other objects selected,
	 * nothing happens. With false and no selection, the comments in every selected range of the
	 * workbook are deleted as one undo step. With true, a comment is inserted at the active cell
	 * through insertCommentWithUndo when the cell has none, after the cell edit is committed and
	 * stopped.
	 */
	public void removeComment(boolean forDelNode, SheetView sv) {
		Workbook workbook = ((ClipPasteHelper) model).getWorkbook();
		int sheetIndex = workbook.getActiveIndex();
		if (!forDelNode) {
			ISolidObject[] commentObjects = getSelectedObjects();
			if (commentObjects != null) {
				if (commentObjects[0].getObjectType() == 10) {
					int row, column;
					row = commentObjects[0].getCommentRow();
					column = commentObjects[0]
							.getCommentColumn();
					((CellEditView) getView())
							.stopEdit();
					Sheet ss = workbook
							.getSheet(sheetIndex);
					ChangeList statechanges2 = new SelectionChange(
							this, new ISolidObject[] { ss.getCommentObject(
									row, column) }, null, false);
					// Both delete paths here use CommentStore mode 5, unlike the mode 0 of
					// deleteComment.
					statechanges2.addEdit(CommentStore.deleteComments(
							ss, row, column, row, column,
							5));
					statechanges2.end();
					getModel()
							.fireStateChangeEvent(
									ShapeEvents.createSelectEvent((CellEditView) getView(), null));

					view.repaint(
							new ISolidObject[] { ((ClipPasteHelper) model)
									.getTempComment() }, false);
					((ClipPasteHelper) model).setTempComment(null);
					model.fireUndoableEditUpdate(statechanges2,
							"清除单元格批注");
					CommentDeleteRecorder.recordDelete(context);

					// Tools 389 and 410 and hasComments are turned off once the sheet has no
					// comments. Tools 20 and 21, which select disables, come back on.
					if (!CommentStore.hasComments(workbook.getSheet(sheetIndex))) {
						context.getToolState().setEnabled(389,
								false);
						context.getToolState().setEnabled(410,
								false);
						context.getCommentFlags().hasComments = false;
					}

					synchronizeState((ISolidObject) null);
					sv.updateDynamicData(false);
					context.getStatusBar().resetMessage(((ClipPasteHelper) getModel()).getSheet(),
							"就绪");
					context.getToolState().setEnabled(
							20, true);

					context.getToolState().setEnabled(
							21, true);
				}
				return;
			} else {
				Vector ranges = sv.getWorkbook().getSelectedRanges();
				int size = ranges.size();
				if (size == 0) {
					return;
				}
				// The four temp values start from the first range and end as the smallest start
				// row, smallest start column, largest end row and largest end column over all
				// ranges. Ranges from 2,3 to 4,5 and from 6,1 to 7,2 give one repaint of 6 rows by
				// 5 columns, starting at row 2, column 1.
				CellRange range = (CellRange) ranges.elementAt(0);
				int tempRow = range.getStartRow();
				int tempUpRow = range.getStartColumn();
				int tempDownRow = range.getEndRow();
				int tempColumn = range.getEndColumn();
				ChangeList statechanges = new ChangeList();
				for (int i = 0; i < size; i++) {
					range = (CellRange) ranges.elementAt(i);
					statechanges.addEdit(CommentStore.deleteComments(
							workbook.getSheet(sheetIndex), range.getStartRow(),
							range.getStartColumn(), range.getEndRow(), range
									.getEndColumn(), 5));
					tempRow = range.getStartRow() < tempRow ? range.getStartRow()
							: tempRow;
					tempUpRow = range.getStartColumn() < tempUpRow ? range
							.getStartColumn() : tempUpRow;
					tempDownRow = range.getEndRow() > tempDownRow ? range
							.getEndRow() : tempDownRow;
					tempColumn = range.getEndColumn() > tempColumn ? range
							.getEndColumn() : tempColumn;
				}
				statechanges.end();
				getModel()
						.fireStateChangeEvent(
								ShapeEvents.createSelectEvent(getView(),
										null));

				RangePainter.repaint(tempRow, tempUpRow,
						tempDownRow - tempRow + 1, tempColumn - tempUpRow + 1,
						workbook.getSheet(sheetIndex));

				// This path posts the undo step through EditSupport to the workbook rather than
				// through the model.
				EditSupport.postEdit(statechanges, workbook,
						"清除单元格批注");
				CommentDeleteRecorder.recordDelete(context);

				if (!CommentStore.hasComments(workbook.getSheet(sheetIndex))) {
					context.getToolState().setEnabled(389,
							false);
					context.getToolState().setEnabled(410,
							false);
					context.getCommentFlags().hasComments = false;
				}
				context.getCommentFlags().commentSelected = false;
				context.getStatusBar().resetMessage(((ClipPasteHelper) getModel()).getSheet(),
						"就绪");
				context.getToolbar().refresh();
			}

			((ClipPasteHelper) model).setTempComment(null);
		} else {
			int row, column;
			row = sv.getActiveRow();
			column = sv.getActiveColumn();
			int objectId = CommentStore.getCommentNumber(workbook.getActiveSheet(), row,
					column);
			// -1 from getCommentNumber means the cell has no comment yet; otherwise nothing is
			// inserted.
			if (objectId == -1) {
				CellEditHelper.commitEditing(
						context);

				CellEditHelper.stopEditing(context, true);

				getMainControl().getObjectToolbar().resetButton();
				sv.activateSheet(workbook.getSheet(sheetIndex));
				// 插入
				insertCommentWithUndo(workbook, sheetIndex, row,
						column);
			}
		}
	}

	/**
	 * Selects the next comment in row-major order within the used range, whose array holds start
	 * row, start column, end row and end column. The search starts one column after the selected
	 * comment, or at the cursor cell, one column later when that cell has comment state 1 and a
	 * comment. Hidden rows and columns are skipped. Past the end, a confirmation offers to go on
	 * from the start, and declining ends the search. Recording is paused, and only a search that
	 * runs to the end records one step.
	 */
	public void selectNextComment() {
		Sheet theSheet = ((ClipPasteHelper) model)
				.getSheet();
		if (theSheet == null) {
			return;
		}
		Workbook theWookbook = theSheet.getWorkbook();

		if (theWookbook == null) {
			return;
		}

		boolean coward = context.isRecording();
		if (coward) {
			context.setRecording(false);
		}

		// 以下是快速定位到下一个批注的方法
		ISolidObject[] objects = ((ClipPasteHelper) model).getCommentSelection();
		int row, column;
		SheetView sv = (SheetView) ((CellEditView) (getView()))
				.getParent();
		if (objects != null
				&& (objects.length > 0 && objects[0].getObjectType() == 10)) {
			row = objects[0].getCommentRow();
			column = objects[0].getCommentColumn() + 1;
		} else {
			row = sv.getCellCursor()
					.getRow();
			column = sv.getCellCursor()
					.getColumn();

			if (theWookbook.getCommentState(theSheet, row, column, 1, 1) == 1
					&& findCommentIndex(theSheet, row, column) != -1) {
				column++;
			}
		}
		int objectId;
		int[] rect = ((ClipPasteHelper) model).getUsedRange();
		if (rect == null) {
			MessageBox.confirm("q50191", "文档", "文档", true);
			if (coward) {
				context.setRecording(true);
			}
			return;
		}
		// Past the last row, or on it beyond its last column, a confirmation comes first. If it is
		// accepted, updateCommentShape is called for cell -1, -1 and the search restarts at the
		// first cell, where comment state 1 sets commentFound.
		if (row > rect[2] || (row == rect[2] && column > theSheet.getColumnCount(row) - 1)) {
			if (MessageBox.confirm("q50191", "文档", "文档", true) != 0) {
				if (coward) {
					context.setRecording(true);
				}
				return;
			}
			updateCommentShape(null, -1, -1, false, true);
			row = rect[0];
			column = rect[1];
			if (theWookbook.getCommentState(theSheet, row, column, 1, 1) == 1) {
				context.getCommentFlags().commentFound = true;
			}
		}
		int maxrow = rect[2];
		int maxcolumn;
		boolean found = false;
		for (int i = row; i <= maxrow; i++) {
			boolean ishidden = theSheet.isRowHidden(i);
			// Each row is scanned up to one past the smaller of its last column and the used
			// range's last column.
			maxcolumn = Math
					.min(theSheet.getColumnCount(i) - 1,
							rect[3]) + 1;
			for (int j = column; j <= maxcolumn; j++) {
				if (!ishidden) {
					objectId = findCommentIndex(theSheet, i, j);
					if (objectId != -1 && !theSheet.isColumnHidden(j)) {
						ISolidObject bean = getObjectByIndex(objectId);
						int sheetIndex = sv.getPaneIndex();
						// A found comment with comment state 1 is scrolled into view as an object
						// when already visible. When hidden, it is shown through
						// updateCommentShape and its cell scrolled into view. Any other comment
						// triggers updateCommentShape for cell -1, -1, goes through call 16 of the
						// object vector, and is selected and scrolled into view.
						if (theWookbook
								.getCommentState(theSheet, i, j, 1, 1) == 1) {
							context.getCommentFlags().commentFound = true;
							if (bean
									.getCommentVisible() == 0) {
								updateCommentShape(null, i, j, false, true);
								sv.scrollToCell(sheetIndex, i, j);
							} else {
								scrollShapeToVisible(
										(CellEditView) (getView()), bean);
							}
						} else {
							updateCommentShape(null, -1, -1, false, true);
							theSheet
									.getObjectVector()
									.call(
											16,
											bean);
							select(bean, true);
							scrollShapeToVisible((CellEditView) (getView()),
									bean);
						}
						found = true;
						updateCommentForObject(bean);
						break;
					}
				}
				// Reaching the column count of the last row asks whether to wrap. On yes,
				// updateCommentShape runs for cell -1, -1 and i is set back to one before the
				// first row of the used range.
				if (i == maxrow && j == theSheet.getColumnCount(i)) { // 如果搜索到最后一个,弹出从头搜索提示框
					if (MessageBox.confirm("q50191", "文档", "文档", true) != 0) {
						if (coward) {
							context.setRecording(true);
						}
						return;
					}
					updateCommentShape(null, -1, -1, false, true);
					i = rect[0] - 1;
					break;
				}
			}
			if (found) {
				break;
			}
			if (i == maxrow && column >= maxcolumn) {
				i = rect[0];
			}
			// Every row after the first starts at the used range's first column.
			column = rect[1];
		}
		if (coward) {
			context.setRecording(true);
			CommentNavigationRecorder.recordNext(context);
		}
	}

	/**
	 * Selects the previous comment, scanning the used range backwards row by row. The scan starts
	 * one column before the selected comment, or at the cursor cell, one column earlier when that
	 * cell has comment state 1 and a comment. Before the first cell, a confirmation offers to
	 * restart at the last cell. Found comments are shown, selected and scrolled as in
	 * selectNextComment.
	 */
	public void selectPreviousComment() {
		Sheet theSheet = ((ClipPasteHelper) model)
				.getSheet();
		if (theSheet == null) {
			return;
		}
		Workbook theWookbook = theSheet.getWorkbook();
		if (theWookbook == null) {
			return;
		}

		boolean coward = context.isRecording();
		if (coward) {
			context.setRecording(false);
		}

		// 以下是快速定位到上一个批注的方法
		ISolidObject[] objects = ((ClipPasteHelper) model).getCommentSelection();
		int row, column;
		SheetView sv = (SheetView) ((CellEditView) getView())
				.getParent();
		if (objects != null
				&& (objects.length > 0 && objects[0].getObjectType() == 10)) {
			row = objects[0].getCommentRow();
			column = objects[0].getCommentColumn() - 1;
		} else {
			row = sv.getCellCursor()
					.getRow();
			column = sv.getCellCursor()
					.getColumn();
			if (theWookbook.getCommentState(theSheet, row, column, 1, 1) == 1
					&& findCommentIndex(theSheet, row, column) != -1) {
				column--;
			}
		}

		int maxcolumn;

		int[] rect = ((ClipPasteHelper) model).getUsedRange();
		int objectId;
		if (rect == null) {
			MessageBox.confirm("q50191", "文档", "文档", true);
			if (coward) {
				context.setRecording(true);
			}
			return;
		}

		if (row < rect[0] || row == rect[0] && column < rect[1]) {
			if (MessageBox.confirm("q50192", "文档", "文档", true) != 0) {
				if (coward) {
					context.setRecording(true);
				}
				return;
			}
			updateCommentShape(null, -1, -1, false, true);
			row = rect[2];
			column = rect[3];
		}
		boolean found = false;
		for (int i = row; i >= rect[0]; i--) {
			found = false;
			boolean ishidden = theSheet.isRowHidden(i);
			// Each row is scanned down from the smaller of its last column and the current column.
			// On the first row, an empty row's -1 is replaced by the first column. After each row,
			// column becomes one past the used range's last column, so later rows start at their
			// own last column or there, whichever is smaller.
			maxcolumn = Math
					.min(theSheet.getColumnCount(i) - 1,
							column);
			if (i == rect[0]) {
				maxcolumn = maxcolumn == -1 ? rect[1] : maxcolumn;
			}
			for (int j = maxcolumn; j >= rect[1]; j--) {
				if (!ishidden) {
					objectId = findCommentIndex(theSheet, i, j);
					if (objectId != -1 && !theSheet.isColumnHidden(j)) {
						ISolidObject bean = getObjectByIndex(objectId);
						int sheetIndex = sv.getPaneIndex();
						if (theWookbook
								.getCommentState(theSheet, i, j, 1, 1) == 1) {
							context.getCommentFlags().commentFound = true;
							if (bean
									.getCommentVisible() == 0) {
								updateCommentShape(null, i, j, false, true);
								sv.scrollToCell(sheetIndex, i, j);
							} else {
								scrollShapeToVisible(
										(CellEditView) (getView()), bean);
							}
						} else {
							updateCommentShape(null, -1, -1, false, true);
							theSheet
									.getObjectVector()
									.call(
											16,
											bean);
							select(bean, true);
							scrollShapeToVisible((CellEditView) (getView()),
									bean);
						}
						found = true;
						updateCommentForObject(bean);
						break;
					}
				}
				// Reaching the column count on the first row asks whether to wrap. On yes, the
				// method calls itself again and this scan ends.
				if (i == rect[0] && j == theSheet.getColumnCount(i)) { // 如果搜索到第一个,弹出从头搜索提示框
					if (MessageBox.confirm("q50192", "文档", "文档", true) != 0) {
						if (coward) {
							context.setRecording(true);
						}
						return;
					}
					selectPreviousComment();
					break;
				}
			}
			if (found) {
				break;
			}

			column = rect[3] + 1;
		}
		if (coward) {
			context.setRecording(true);
			CommentNavigationRecorder.recordPrevious(context);
		}
	}

	/**
	 * Finds the next comment object without selecting, scrolling or prompting. It uses the same
	 * starting rule as selectNextComment, but with the sheet's active cell instead of the cursor,
	 * scans to the used range's last column and does not wrap. Hidden rows and columns are
	 * skipped. It returns null when nothing follows or there is no used range.
	 */
	public ISolidObject findNextCommentObject() {
		Sheet theSheet = ((ClipPasteHelper) model)
				.getSheet();
		if (theSheet == null) {
			return null;
		}
		Workbook theWookbook = theSheet.getWorkbook();

		if (theWookbook == null) {
			return null;
		}

		// 以下是快速定位到下一个批注的方法
		ISolidObject[] objects = ((ClipPasteHelper) model).getCommentSelection();
		int row, column;
		if (objects != null
				&& (objects.length > 0 && objects[0].getObjectType() == 10)) {
			row = objects[0].getCommentRow();
			column = objects[0].getCommentColumn() + 1;
		} else {
			row = theSheet.getActiveRow();
			column = theSheet.getActiveColumn();

			if (theWookbook.getCommentState(theSheet, row, column, 1, 1) == 1
					&& findCommentIndex(theSheet, row, column) != -1) {
				column++;
			}
		}
		int objectId;
		int[] rect = ((ClipPasteHelper) model).getUsedRange();
		if (rect != null && !(row > rect[2] || (row == rect[2] && column > rect[3]))) {
			int maxrow = rect[2];
			int maxcolumn = rect[3];
			for (int i = row; i <= maxrow; i++) {
				boolean ishidden = theSheet.isRowHidden(i);
				for (int j = column; j <= maxcolumn; j++) {
					if (ishidden || theSheet.isColumnHidden(j)) {
						continue;
					}
					objectId = findCommentIndex(theSheet, i, j);
					if (objectId != -1) {
						return getObjectByIndex(objectId);
					} else if (i == maxrow && j == maxcolumn) {
						return null;
					}
				}
				column = rect[1];
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Backward counterpart of findNextCommentObject. It scans from the start cell to the first
	 * cell of the used range and returns null at that cell, or when the start lies before the
	 * range.
	 */
	public ISolidObject findPreviousCommentObject() {
		Sheet theSheet = ((ClipPasteHelper) model)
				.getSheet();
		if (theSheet == null) {
			return null;
		}
		Workbook theWookbook = theSheet.getWorkbook();

		if (theWookbook == null) {
			return null;
		}

		// 以下是快速定位到上一个批注的方法
		ISolidObject[] objects = ((ClipPasteHelper) model).getCommentSelection();
		int row, column;
		if (objects != null
				&& (objects.length > 0 && objects[0].getObjectType() == 10)) {
			row = objects[0].getCommentRow();
			column = objects[0].getCommentColumn() - 1;
		} else {
			row = theSheet.getActiveRow();
			column = theSheet.getActiveColumn();
			if (theWookbook.getCommentState(theSheet, row, column, 1, 1) == 1
					&& findCommentIndex(theSheet, row, column) != -1) {
				column--;
			}
		}

		int maxrow;

		int[] rect = ((ClipPasteHelper) model).getUsedRange();
		if (rect == null
				|| (row < rect[0] || row == rect[0] && column < rect[1])) {
			return null;
		} else {
			maxrow = rect[0];
			int objectId;
			boolean found = false;
			for (int i = row; i >= maxrow; i--) {
				found = false;
				boolean ishidden = theSheet.isRowHidden(i);
				for (int j = column; j >= rect[1]; j--) {
					if (!ishidden && !theSheet.isColumnHidden(j)) {
						objectId = findCommentIndex(theSheet, i, j);
						if (objectId != -1) {
							return getObjectByIndex(objectId);
						}
					}
					if (i == maxrow && j == rect[1]) {
						return null;
					}
				}
				if (found) {
					break;
				}

				column = rect[3] + 1;
			}
			return null;
		}
	}

	/**
	 * Selects with notification and repaint.
	 */
	@Override
	public void select(ISolidObject bean, boolean multi) {
		select(bean, multi, true, true);
	}

	/**
	 * Read-only documents may select only comments. On a protected sheet without flag 0x2000
	 * nothing is selected; dynamic data is refreshed and the cell cursor hidden. When the edit
	 * view lacks focus, the sheet gives up cell focus and hides its cursor. Comments disable tools
	 * 20, 21 and -50 and set commentSelected; other objects enable only -50 again. The edit view
	 * requests focus before the base selection runs.
	 */
	@Override
	public void select(ISolidObject bean, boolean multi, boolean notify,
			boolean repaint) {
		if (!context.getSettings().canEdit(context)
				&& bean.getObjectType() != 10) {
			return;
		}
		CellEditView editorView = (CellEditView) getView();
		Container sheetView = editorView.getParent();
		if (editorView != null && sheetView instanceof SheetView) {
			SheetView sv = (SheetView) sheetView;
			Sheet book = sv.getSheet();
			if (book.isProtected()
					&& (book.getProtectFlags() & 0x2000) == 0) {
				sv.updateDynamicData(false);
				sv.getCellCursor().hide();
				return;
			}
			if (!editorView.hasFocus()) {
				sv.setCellFocus(false);
				sv.getCellCursor().hide();
			}
		}
		if (bean.getObjectType() == 10) {
			context.getToolState().setEnabled(
					20, false);

			context.getToolState().setEnabled(
					21, false);
			context.getToolState().setEnabled(
					-50, false);
			context.getCommentFlags().commentSelected = true;
		} else {
			context.getToolState().setEnabled(
					-50, true);
		}

		editorView.requestFocus();
		super.select(bean, multi, notify, repaint);
	}

	/**
	 * True as soon as one view's edit mode is not 0; an empty view list gives false.
	 */
	public boolean isAnyViewEditing() {
		int i = 0;
		int size = views.size();
		if (size != 0) {
			while (i < size) {
				ShapeView sView = (ShapeView) views.get(i);
				if (sView.getEditMode() != 0) {
					return true;
				}
				i++;
			}
			return false;
		}
		return false;
	}

	/**
	 * Stops text editing in every editing view and chart editing in every CellEditView, then
	 * refreshes the status. It also records the end of editing for commentObject when one is set.
	 */
	@Override
	public void stopEditingView() {
		int i = 0;
		int size = views.size();
		if (size != 0) {
			while (i < size) {
				ShapeView sView = (ShapeView) views.get(i);

				if (sView.getEditMode() != 0) {
					sView.stopEdit();
				}
				if (sView instanceof CellEditView) {
					((CellEditView) sView).stopChartEdit();
				}

				i++;
			}
		}
		context.statusUpdater.update(0);

		if (commentObject != null) {
			ObjectRecorder.recordStopEdit(context, commentObject, true);
		}
	}

	/**
	 * Maps the direction to an undo name: 3 sends to the back, 2 moves up one layer, 1 down one
	 * layer, 4 to the front, and any other value gets an empty name. A null array means the
	 * current selection. Only when CanvasActions.changeLayer returns false is the change recorded,
	 * built here and posted, followed by a layer event for the selection.
	 */
	@Override
	public void changePosition(int direct, ISolidObject[] objects) {
		String operator = "";
		if (direct == 3) {
			operator = "置于底层";
		} else if (direct == 2) {
			operator = "上移一层";
		} else if (direct == 1) {
			operator = "下移一层";
		} else if (direct == 4) {
			operator = "置于顶层";
		}
		if (objects == null) {
			objects = getSelectedObjects();
		}

		if (!CanvasActions.changeLayer(this, objects, direct,
				operator)) {
			ObjectRecorder.recordChangePosition(context, direct);

			Change statechanges = buildChangePositionEdit(
					(ClipPasteHelper) model, objects, direct);
			model.fireUndoableEditUpdate(statechanges, operator);
			getModel().fireStateChangeEvent(
					ShapeEvents.createLayerEvent(view,
							getSelectedObjects()));
		}
	}

	/**
	 * Returns null when the object count equals the model's current object count. Each object is
	 * removed (mode 2) and inserted again; its id is saved before removal and set again
	 * afterwards, so it keeps the same id.
	 */
	private Change buildChangePositionEdit(ClipPasteHelper model,
			ISolidObject[] objects, int direct) {
		if (model.getCurrentObjects().length == objects.length) {
			return null;
		}

		ChangeList statechanges = new SelectionChange(
				this, objects, objects);
		ChangeList restates = new ChangeList();
		if (direct == 3) { // 置于底层

			// Sending to the back walks the objects from last to first and inserts each at 0, so
			// they keep their order: for A then B, B goes in at 0, then A in front of it.
			for (int objIndex = objects.length - 1; objIndex >= 0; objIndex--) {
				int id = objects[objIndex].getObjectID();
				restates.addEdit(model.removeObject(
						objects[objIndex], 2));
				objects[objIndex].setObjectID(id);
				restates.addEdit(model.insertObject(0,
						objects[objIndex], 1, true));
			}
			restates.end();
		} else if (direct == 2) { // 上移一层

			for (int objIndex = 0; objIndex < objects.length; objIndex++) {
				int index = model.getLayer(objects[objIndex]);
				int id = objects[objIndex].getObjectID();
				restates.addEdit(model.removeObject(
						objects[objIndex], 2));
				objects[objIndex].setObjectID(id);

				// Up one layer: after removal, the insert position is one past the old layer, or
				// the end when that would be past the last object. With layers X, A, Y and A at 1,
				// removal leaves X, Y, and A is inserted at 2, giving X, Y, A.
				ISolidObject[] tempObjects = model.getCurrentObjects();
				if (tempObjects != null) {
					index = index < tempObjects.length - 1 ? index + 1
							: tempObjects.length;
				} else {
					index = 0;
				}
				restates.addEdit(model.insertObject(index,
						objects[objIndex], 1, true));
			}
			restates.end();
		} else if (direct == 1) { // 下移一层

			for (int objIndex = objects.length - 1; objIndex >= 0; objIndex--) {
				int index = model.getLayer(objects[objIndex]);
				int id = objects[objIndex].getObjectID();
				restates.addEdit(model.removeObject(
						objects[objIndex], 2));
				objects[objIndex].setObjectID(id);

				// Down one layer inserts one below the old layer, never below 0, walking the
				// objects from last to first.
				restates
						.addEdit(model.insertObject(index > 0 ? index - 1 : 0, objects[objIndex],
								1, true));
			}
			restates.end();
		} else if (direct == 4) { // 置于顶层

			for (int objIndex = 0; objIndex < objects.length; objIndex++) {
				int id = objects[objIndex].getObjectID();
				restates.addEdit(model.removeObject(
						objects[objIndex], 2));
				objects[objIndex].setObjectID(id);
				// To the front: each object is inserted at the number of layers, in selection
				// order, so their relative order is kept.
				restates.addEdit(model.insertObject(
						model.getLayers().length, objects[objIndex],
						1, true));
			}
			restates.end();
		}
		statechanges.addEdit(restates);
		statechanges.end();
		return statechanges;
	}

	/**
	 * Does nothing while exactly one comment is selected. On a protected sheet without flag
	 * 0x2000, objects that may not be selected under protection are unselected again after the
	 * base selects all.
	 */
	@Override
	public void selectAll() {
		ISolidObject[] objects = getSelectedObjects();

		if (objects != null && objects.length == 1
				&& objects[0].getObjectType() == 10) {
			return;
		}

		super.selectAll();
		Sheet sheet = ((ClipPasteHelper) model)
				.getSheet();
		if (sheet.isProtected()
				&& (sheet.getProtectFlags() & 0x2000) == 0) {

			objects = getSelectedObjects();
			for (int i = objects.length - 1; i >= 0; i--) {
				if (!objects[i].isCanSelectInProtect()) {
					objects[i].setSelected(view, false);
				}
			}
		}
	}

	/**
	 * Moves the selection by 1 unit when zoomIn is true, otherwise by 5. Nothing happens while the
	 * status bar is modal, with no selection, or when a protected sheet without flag 0x2000 holds
	 * an object that cannot be selected under protection. A direction is blocked (move 0) when any
	 * object, widened by 3 on each side, already reaches beyond the visible cell area from
	 * getSelectionBounds on that side.
	 */
	@Override
	public void nudgeObjects(int direct, boolean zoomIn) {

		if (context.getStatusBar().isModal()) {
			return;
		}
		ISolidObject[] selection = getSelectedObjects();
		if (selection == null) {
			return;
		}

		Rectangle r = getSelectionBounds();
		float tempX = r.x, tempY = r.y;
		float tempX2 = tempX + r.width, tempY2 = tempY + r.height;

		int moveSmallL = 0, moveSmallU = 0, moveSmallR = 0, moveSmallD = 0;
		boolean gt = false;

		Sheet sheet = ((ClipPasteHelper) model).getSheet();
		boolean locked = sheet.isProtected() && (sheet.getProtectFlags() & 0x2000) == 0;
		for (int i = 0; i < selection.length; i++) {
			if (locked && !selection[i].isCanSelectInProtect()) {
				return;
			}
			// Any hidden object (hide above 0) adds the model's hide tracker change to the undo
			// step.
			if (!gt && selection[i].getHide() > 0)
				gt = true;

			Rectangle2D.Float shapeBounds = selection[i].getRectBounds(false);
			float minX = shapeBounds.x, minY = shapeBounds.y;
			float width = shapeBounds.width;
			float height = shapeBounds.height;

			// 如果图形发生了旋转
			if (ShapeUtil.isQuarterTurn(selection[i]
					.getViewRotateAngle())) {
				// A quarter-turned object swaps width and height around its centre: bounds at 100,
				// 100 sized 80 by 20 become 130, 70 sized 20 by 80.
				minX = shapeBounds.x + shapeBounds.width / 2.0F - shapeBounds.height / 2.0F;
				minY = shapeBounds.y + shapeBounds.height / 2.0F - shapeBounds.width / 2.0F;
				width = shapeBounds.height;
				height = shapeBounds.width;
			}

			float left = minX - 3.0F;
			float top = minY - 3.0F;
			float right = (int) (minX + width) + 3;
			float bottom = (int) (minY + height) + 3;

			// Each blocking flag stays at 1 once any object crosses that side. With the visible
			// area starting at x 0, an object at x 2 has left -1, so leftward moves become 0.
			if (moveSmallL == 0) {
				moveSmallL = !(left < tempX) && !(right < tempX) ? 0 : 1;
			}
			if (moveSmallU == 0) {
				moveSmallU = !(top < tempY) && !(bottom < tempY) ? 0 : 1;
			}
			if (moveSmallR == 0) {
				moveSmallR = !(left > tempX2) && !(right > tempX2) ? 0 : 1;
			}
			if (moveSmallD == 0) {
				moveSmallD = !(top > tempY2) && !(bottom > tempY2) ? 0 : 1;
			}
		}

		float moveX = 0.0f, moveY = 0.0f;
		// 上移
		if (direct == 1) {
			moveY = moveSmallU != 0 ? 0 : zoomIn ? -1 : -5;
		}
		// 下移
		else if (direct == 2) {
			moveY = moveSmallD != 0 ? 0 : zoomIn ? 1 : 5;
		}
		// 左移
		else if (direct == 3) {
			moveX = moveSmallL != 0 ? 0 : zoomIn ? -1 : -5;
		}
		// 右移
		else if (direct == 4) {
			moveX = moveSmallR != 0 ? 0 : zoomIn ? 1 : 5;
		}

		((CellEditView) view).stopEdit();

		// The move and any hide change form one undo step, taken after text editing has stopped.
		ChangeList statechanges = new ChangeList();

		statechanges.addEdit(nudgeObjectByValue(selection,
				moveX, moveY, direct));

		// 设置单元格批注是否显示
		if (gt) {
			statechanges.addEdit(((ClipPasteHelper) model).getHideTracker()
					.createChange());
		}

		statechanges.end();
		fireUndoableEditUpdate(statechanges, "微移对象");

	}

	/**
	 * Inserts an object at the active cell. Editing stops, the selection is cleared, and the
	 * operator defaults to the insert-object name. The object is clamped into the view bounds as
	 * addGraphObject does on chart sheets and mirrored on right-to-left sheets. It is given a
	 * white fill and a black line, then added, selected and posted as one undo step.
	 */
	@Override
	public void displayOLE(ISolidObject srcShape, String operator) {
		SheetView sv = (SheetView) ((CellEditView) (getView())).getParent();
		if (sv == null) {
			return;
		}
		if (!(model instanceof ClipPasteHelper)) {
			return;
		}
		Workbook theWookbook = ((ClipPasteHelper) model).getWorkbook();
		if (theWookbook == null) {
			return;
		}
		sv.stopCellEdit();
		theWookbook.stopEdit();
		deSelectAll(true);
		if (operator == null)
			operator = "插入对象";
		ChangeList statechanges = new ChangeList();
		Rectangle rect = sv.getCellRect(sv.getPaneIndex(),
				theWookbook.getActiveRow(), theWookbook.getActiveColumn(), false);
		float x1 = rect.x;
		float y1 = rect.y;
		float x2 = rect.x + srcShape.getWidth();
		float y2 = rect.y + srcShape.getHeight();
		Rectangle2D.Float editorBounds = RegionData
				.getViewBounds((CellEditView) getView());
		if (x1 < editorBounds.x) {
			x1 = editorBounds.x + 2;
			x2 = x1 + srcShape.getWidth();
		}
		if (x2 > editorBounds.x + editorBounds.width) {
			x2 = editorBounds.x + editorBounds.width - 2;
		}
		if (y1 < editorBounds.y) {
			y1 = editorBounds.y + 2;
			y2 = y1 + srcShape.getHeight();
		}
		if (y2 > editorBounds.y + editorBounds.height) {
			y2 = editorBounds.y + editorBounds.height - 2;
		}
		// Right-to-left mirrors both x values against the active sheet's width: with width 1000,
		// x1 100 and x2 300 become 900 and 700.
		if (sv.isRightToLeft()) {
			int maxWidth = theWookbook.getActiveSheet().getSheetWidth();
			x1 = maxWidth - x1;
			x2 = maxWidth - x2;
		}
		srcShape.setStartEnd(x1, y1, x2, y2, true);
		srcShape.setFillAttLib(srcShape.getFillInfo()
				.withColor(srcShape.getShareAttLib(), srcShape.getFillAttRow(),
						srcShape.getFillAttLib(), Color.white));

		srcShape.setLineOtherLib(srcShape.getLineInfo().withColor(
				srcShape.getShareAttLib(), srcShape.getFillAttRow(),
				srcShape.getLineOtherLib(), Color.black));
		srcShape.setSelected(view, true);
		statechanges.addEdit(addObjects(new ISolidObject[] { srcShape }));
		select(srcShape, true, false, true);
		statechanges.end();
		getModel()
				.fireStateChangeEvent(
						ShapeEvents.createObjectEvent(view, srcShape,
								100));
		context.getToolbar().enable(
				8388608);

		model.fireUndoableEditUpdate(statechanges, operator);
	}

	/**
	 * Formatting is refused for a single chart object in edit state 0 or above, or in state -2.
	 */
	@Override
	public void formatAutoShape() {
		ISolidObject[] selected = getSelectedObjects();
		if (selected != null && selected.length == 1
				&& selected[0].getObjectType() == 3) {
			if (selected[0].getDataByPointer() instanceof ChartData) {
				int type = ((ChartData) selected[0]
						.getDataByPointer()).getChartControl().getEditState();
				if (type >= 0
						|| type == -2) { // 数据编辑状态
					return;
				}
			}
		}
		super.formatAutoShape();
	}

	/**
	 * The references to the last added object, the hover copy and its text are dropped before the
	 * base dispose.
	 */
	@Override
	public void dispose() {
		commentObject = null;
		commentShape = null;
		commentText = null;
		super.dispose();
	}

	/**
	 * Shows a context menu; chart objects in edit state above 0 or -2 get none. In line editing
	 * with clickTime 21 to 24, the line menu with the line's arrows and style is shown. Otherwise
	 * nothing happens without a selection or while the status bar is modal. Types 21 and 27, types
	 * above 10000 and objects with a plug id use the base menu; the rest use the object menu at
	 * layer 3, or at 86 or 87 by inline type for nodes of a nonzero type. With no object, tool 360
	 * selected and no sheet menu, the cell popup opens at the bottom-right corner of the active
	 * cell when no chart is active.
	 */
	@Override
	public void popupMenu(Object object, int clickTime,
			Point point, boolean pop, boolean sheetmenu,
			Component parent) {

		ISolidObject bean = (ISolidObject) object;
		if (bean != null) {
			ISolidObject[] selected = getSelectedObjects();
			if (selected != null && selected[0] != null
					&& selected[0].getObjectType() == 3
					&& selected[0].getDataByPointer() instanceof ChartData) {
				ChartControl cm = ((ChartData) selected[0]
						.getDataByPointer()).getChartControl();
				if (cm != null
						&& (cm.getEditState() > 0 || cm.getEditState() == -2)) {
					return;
				}
			}
			if (view.isLineEdit()
					&& clickTime > 20
					&& clickTime < 25) {
				LineShape shape = (LineShape) bean
						.getShapeByPointer();
				PopupMenuBuilder menu = new PopupMenuBuilder(context, shape
						.getStartArrow(),
						shape.getEndArrow(),
						shape.getLineStyle(), isProtectedSelection(selected));
				menu.show(18,
						view.getComponent(), point.x, point.y);
				return;
			}

			if (selected == null || context.getStatusBar().isModal()) {
				return;
			}
			int objectType = -1; // 选中对象的类型
			// objectType stays -1 for a multiple selection.
			if (bean != null && selected.length == 1) {
				objectType = bean.getObjectType();
			}
			if (objectType == 21
					|| objectType == 27
					|| objectType > 10000
					|| (bean != null && bean.getPlugID() > 0)) {
				super.popupMenu(object, clickTime, point, pop, sheetmenu, view
						.getComponent());
				return;
			}
			boolean g = isProtectedSelection(selected);
			int layer = 3;
			if (bean != null) {
				if (bean.getNodeType() != 0) {
					layer = (ShapeTypes.isInline(bean.getShapeType()) ? 87
							: 86);
				}
			}

			PopupMenuBuilder menu = new PopupMenuBuilder(context,
					view.getEditMode() != 0, g);
			menu.show(layer, view.getComponent(), point.x, point.y);
			// Touch mode adds a sheet popup chosen by type: the single object's own type, or for
			// several objects the lowest type, stopping at the first of 7, 1, 2 or 4. Types 5, 3
			// and 9 give 3 and no extra menu. Types 5 and 0 give 0 and menu 4. Any of 7, 1, 2 or 4
			// gives menu 5.
			if (!context.touchMode) {
				return;
			}
			Container net = ((CellEditView) getView()).getParent();
			if (net instanceof SheetView) {
				SheetView sv = (SheetView) net;
				int minType = Integer.MAX_VALUE;
				if (objectType < 0 && bean != null && selected.length > 1) {
					ISolidObject[] objects = selected;
					for (int i = 0, len = objects.length; i < len; i++) {
						int type = objects[i].getObjectType();
						if (type == 7
								|| type == 1
								|| type == 2
								|| type == 4) {
							minType = type;
							break;
						}
						minType = minType < type ? minType : type;
					}
				} else if (objectType >= 0) {
					minType = objectType;
				}

				if (minType == 0) {
					sv.createPopupMenu(4, menu).show(sv, 0, 0);
				} else if (minType == 7
						|| minType == 1
						|| minType == 2
						|| minType == 4) {
					sv.createPopupMenu(5, menu).show(sv, 0, 0);
				}
			}
		} else if (context.getToolState().isSelected(360)
				&& !sheetmenu) {
			Container container = ((CellEditView) getView()).getParent();
			if (container instanceof SheetView) {
				SheetView sv = (SheetView) container;
				if (sv.getActiveChart() == null) {
					int row = sv.getActiveRow();
					int column = sv.getActiveColumn();
					Rectangle rect = sv.getCellBounds(row, column);
					sv.showCellPopup(row, column, rect.x + rect.width,
							rect.y + rect.height);
				}
			}
		}
	}

	/**
	 * Deletes all text in the section of a text-box object through TextDeleter; other contents are
	 * left as they are.
	 */
	@Override
	protected void clearObjectText(ISolidObject bean) {
		SolidContentInterface content = bean.getDataByPointer();
		if (content instanceof TextBoxData) {
			TextBoxData aTUPInstance = (TextBoxData) content;
			TextEditor formu = aTUPInstance
					.getEditor();
			TextRange range = aTUPInstance.getSection();
			long start = range.getStart(formu.getDocument());
			long end = range.getEnd(formu.getDocument());
			TextDeleter.delete(formu, new long[] { 1, 0, start,
					end }, true);
		}
	}

	/**
	 * Clears the text of every text-box object into one change list obtained by a reflective call
	 * with the objects. Each section range is deleted inside begin and end update and the content
	 * cleared; then the objects repaint and the list is ended.
	 */
	@Override
	protected Change clearObjectsText(ISolidObject[] objects) {
		ChangeList changeList = (ChangeList) Reflect.invoke("b.x.j.ap",
				null, objects);

		for (int i = 0; i < objects.length; i++) {
			SolidContentInterface content = objects[i].getDataByPointer();
			if (content instanceof TextBoxData) {
				TextBoxData aTUPInstance = (TextBoxData) content;
				TextEditor formu = aTUPInstance
						.getEditor();
				formu.beginUpdate();
				TextRange range = aTUPInstance.getSection();
				long start = range.getStart(formu.getDocument());
				long end = range.getEnd(formu.getDocument());
				TextActions actions = TextActionFactory.getActions();
				changeList.addEdit(actions.deleteRange(
						formu,
						new long[] { 1, 0, start, end },
						false));
				aTUPInstance.clearContent();
				formu.endUpdate();
			}
		}
		view.repaint(objects, false);

		changeList.end();
		return changeList;
	}

	/**
	 * Taken from the mouse handler of the SheetView that holds the edit view.
	 */
	@Override
	public AutoShapeDrag getAutoShapeDrag() {
		return ((SheetView) (((CellEditView) getView())
				.getParent())).getMouseHandler().getAutoShapeDrag();
	}

	/**
	 * Fixes up pasted clones. Every top-level object, and for composites every member, gets a new
	 * object id, and the colour filter applies when one is given. Text boxes receive the
	 * clipboard's text nodes in order, with each paste and a TextBoxChange joining the change
	 * list. Type-8 contents are bound to the current cell sheet. Each top-level shape is then
	 * stamped with book, sheet and view ids, its location point is cleared and its anchor updated.
	 */
	@Override
	public Change processContentAfterClone(ClipItem clip,
			ISolidObject[] objects, int cutAndPaste, ColorFilter colorFilter) {

		ContentNode[] textNodes = clip.getTextObjectNodes();
		int index = 0;
		int objectsSize = objects.length;
		ISolidObject[] colorEditedObjects = null;
		ChangeList changeList = new ChangeList();
		for (int i = 0; i < objectsSize; i++) {
			ISolidObject[] objs;
			if (objects[i].isComposite()) {// 组合图形后处理
				objects[i].setObjectID(((ClipPasteHelper) model).nextObjectId());
				objs = objects[i].getObjects();
			} else {
				objs = new ISolidObject[] { objects[i] };
			}

			CellSheet sheet = ((ClipPasteHelper) getModel())
					.getSheet().getCellSheet();
			for (int c = 0; c < objs.length; c++) {
				objs[c].setObjectID(((ClipPasteHelper) model).nextObjectId());
				if (colorFilter != null) {
					PasteFilter.apply(objs[c], colorFilter);
				}
				SolidContentInterface content = objs[c].getDataByPointer();
				if (content != null && content instanceof TextBoxData) {

					TextFragment pasteDrp = null;

					// Text nodes are consumed in order across all objects: text boxes A and C with
					// a picture B between them and nodes n0, n1 give A n0 and C n1.
					if (textNodes != null && index < textNodes.length) {
						if (textNodes[index] != null)
							pasteDrp = (TextFragment) textNodes[index++];
					}

					changeList.addEdit(TextPasteHelper
							.pasteText((TextBoxData) content,
									(ContentNode) pasteDrp, objs[c],
									objs[c].getApplicationType() != 0,
									context.getActiveView()));
					changeList.addEdit(new TextBoxChange(objs[c], (TextBoxData) content, this));
				}
				// 粘贴内容中有文字处理文档时，创建一张图片来显示
				if (content != null && content instanceof WordContent) {
					String type = ImageEncoder.encode(ShapeUtil.toImageData(new ISolidObject[] { objects[i] }, true));
					ISolidObject pictureObject = getSolidObject(0);
					PictureContent picture = new PictureContent(sheet.getParentBook().getContext(), type);
					picture.setSheet(sheet);
					pictureObject.setDataByPointer(picture);
					pictureObject.setBounds(0, 0, (float) (double) picture.getImageWidth(),
							(float) (double) picture.getImageHeight());
					pictureObject.setXY(objects[i].getX(), objects[i].getY());
					sheet.replaceObject(49,
							objects[i].getColumnNumber(), pictureObject);
					pictureObject.setColumnNumber(objects[i].getColumnNumber());
					pictureObject.setIsDefaultName(true);
					pictureObject.setObjectID(((ClipPasteHelper) getModel()).nextObjectId());
					objects[i] = pictureObject;

					SheetView sheetView = (SheetView) ((CellEditView) getView())
							.getParent();
					sheetView.refreshSelection();
					select(pictureObject, false, false, true);
					break;
				}

				if (objs[c].getObjectType() == 8) {
					((ObjectContent) objs[c]
							.getDataByPointer()).bindSheet(((ClipPasteHelper) getModel())
							.getSheet().getCellSheet(), objs[c]);
				}
			}

			IBaseShape shape = objects[i]
					.getShapeByPointer();
			shape.setBookName(((ClipPasteHelper) model).getWorkbook()
					.getName());
			shape.setSheetID(((ClipPasteHelper) model)
					.getSheet().getIndex());
			shape.setSheetViewID(((ClipPasteHelper) model).getWorkbook()
					.getViewId());

			objects[i].clearLocationPoint();
			ShapeAnchor.update(objects[i]);
		}
		changeList.end();
		return changeList;
	}

	/**
	 * Read-only mode gives the default cursor. With tool 360 off on an ordinary sheet, the cursor
	 * is a crosshair while a shape is being inserted or drawn, and otherwise the sheet's default
	 * cursor. Other cases use the base cursor.
	 */
	@Override
	public Cursor getOutSizeCursor(
			Point objPoint) {
		if (AppContext.readOnlyMode) {
			return Cursor.getDefaultCursor();
		}
		boolean flag = false;
		if (view.getComponent().getParent() instanceof SheetView) {
			Sheet book = ((SheetView) view
					.getComponent().getParent()).getWorkbook().getActiveSheet();
			flag = book.isChartSheet();
		}
		if (!context.getToolState().isSelected(360) && !flag) {
			if (ShapeUtil.isInsertingShape(context)
					|| ShapeUtil.isDrawingShape(view)) {
				return Cursor.getPredefinedCursor(
						Cursor.CROSSHAIR_CURSOR);
			}

			return SheetFrameUtil.defaultCursor;
		}
		return super.getOutSizeCursor(objPoint);
	}

	/**
	 * removeBean and addBean keep tool states 343 and 342 in step: -5 after removal, and 4 after
	 * an add that leaves a current bean, together with a status update.
	 */
	@Override
	public void removeBean() {
		super.removeBean();
		context.getToolState().setState(
				343, -5);
		context.getToolState().setState(
				342, -5);
	}

	@Override
	public void addBean(ISolidObject shape) {
		super.addBean(shape);
		if (getCurrentBean() != null) {
			context
					.getToolState()
					.setState(
							343,
							4);
			context
					.getToolState()
					.setState(
							342,
							4);
			context.statusUpdater.update(0);
		}
	}

	public ObjectContent getObjectContent() {
		return objectContent;
	}

	/**
	 * The size is 11.69 by 5.85 converted through Units.dpi / 2.54; at dpi 96 this is about 441.8
	 * by 221.1. The object is then centred, added under the insert-diagram undo name and selected.
	 */
	@Override
	public void addOrganization(ISolidObject object) {

		float w = (float) (11.69 * Units.dpi / 2.54);
		float h = (float) (5.85 * Units.dpi / 2.54);
		object.setSize(w, h);
		centerObjectInView(object);
		fireUndoableEditUpdate(addObject(object), "插入图示");
		select(object, true);
	}

	/**
	 * Only type 4 is handled: parameters[0] is announced to the model as a select event through
	 * fireBatchEvent. Other types are ignored, and the result is always null.
	 */
	@Override
	public Object handleLink(int type, Object... parameters) {
		switch (type) {
		case 4:
			ISolidObject object = (ISolidObject) parameters[0];

			notifyModelObject(object);
			break;
		}
		return null;
	}

	/**
	 * 通知模型该图形已修改
	 */
	private void notifyModelObject(ISolidObject object) {
		((ClipPasteHelper) getModel()).fireBatchEvent(ShapeEvents.createSelectEvent((CellEditView) getView(), object));
	}

	/** Sheet objects held in cells of the sheets this mediator serves. */
	private final java.util.List<core.sheet.objects.SheetObject> cellObjects = new java.util.ArrayList<>();

	/** Attaches a sheet object to the cell (row, column) of the sheet. */
	public void attach(app.model.sheet.SheetModel sheet, int row, int column, core.sheet.objects.SheetObject object) {
		// The position is set before the object is listed. Attaching the same object twice lists
		// it twice, and each detach call removes one entry.
		object.setPosition(row, column);
		cellObjects.add(object);
	}

	/** Places an object held in a cell at (row, column). */
	public void place(Object object, int row, int column, int rows, int columns) {
		// Only SheetObject values are moved; any other object is left unchanged.
		if (object instanceof core.sheet.objects.SheetObject) {
			((core.sheet.objects.SheetObject) object).setPosition(row, column);
		}
	}

	/** Takes a sheet object out of its cell. */
	public void detach(app.model.sheet.SheetModel sheet, core.sheet.objects.SheetObject object) {
		cellObjects.remove(object);
	}

	/**
	 * Adds a comment to the cell row, column of sheet through the comment mediator of the sheet's
	 * view, or shows the cell's comment when it has one already; shown keeps the comment shown.
	 */
	public static void apply(app.model.sheet.SheetModel sheet, int row, int column, boolean shown) {
		// Without an active view, or without a comment mediator on it, nothing happens.
		app.input.SheetView view = sheet.getActiveView();
		CellCommentMediator mediator = view != null ? view.getCommentMediator() : null;
		if (mediator == null) {
			return;
		}
		// When the cell already has a comment id, the existing comment is shown as the hover copy
		// and no second comment is added.
		if (mediator.findCommentIndex(sheet, row, column) >= 0) {
			mediator.showCommentAt(row, column);
		} else {
			// inserted as one undo step, its text edited (as Edit Comment does)
			CellEditHelper.commitEditing(mediator.context);
			CellEditHelper.stopEditing(mediator.context, true);
			mediator.getMainControl().getObjectToolbar().resetButton();
			mediator.insertCommentWithUndo(sheet.getWorkbook(), sheet.getIndex(), row, column);
			// insertCommentWithUndo has already set the visibility from the comment mode. shown
			// can only turn it on, so shown false keeps the mode's choice.
			ISolidObject comment = sheet.getCommentObject(row, column);
			if (comment != null && shown) {
				comment.setCommentVisible(1);
			}
		}
	}

	/** Moves a drawing object anchored in a merged range to its top-left cell (row, column). */
	public static void relocate(app.model.sheet.SheetModel sheet, ISolidObject object, int row, int column) {
		// The row goes into the cell position and the column into the column number.
		object.setCellPosition(row);
		object.setColumnNumber(column);
	}

	/** Positions of object values held in cells, by value. */
	private final java.util.Map<app.model.object.ObjectValue, int[]> objectPositions = new java.util.HashMap<>();

	/** Moves an object value held in a cell to the cell (row, column). */
	public void moveObject(app.model.object.ObjectValue value, int row, int column) {
		// The map is keyed by the value itself, so a later move replaces the earlier position.
		objectPositions.put(value, new int[] {row, column});
	}

	/** Puts an object value into the cell (row, column) of the sheet, attached to it. */
	public void addObject(app.model.sheet.SheetModel sheet, int row, int column, app.model.object.ObjectValue value) {
		// Null is ignored. Otherwise the value is bound to the sheet, marked attached and its
		// position recorded.
		if (value != null) {
			value.bindSheet(sheet);
			value.setAttached(true);
			moveObject(value, row, column);
		}
	}

	/**
	 * Drops the staged (temporary) object of the paste whose pointer in table (48 object data,
	 * 26 shapes) is pointer, so that no reference to it is left once the paste placed its copy.
	 */
	public void clear(int table, int pointer) {
		if (!(model instanceof ClipPasteHelper)) {
			return;
		}
		ClipPasteHelper helper = (ClipPasteHelper) model;
		ISolidObject staged = helper.getTempComment();
		// Table 48 compares the data pointer, and any other table compares the shape pointer. Only
		// a matching staged object is dropped.
		if (staged != null && (table == 48 ? staged.getDataPointer() : staged.getShapePointer()) == pointer) {
			helper.setTempComment(null);
		}
	}

	/** Takes an object value out of its cell: it is released and its place forgotten. */
	public void removeObject(app.model.sheet.SheetModel sheet, app.model.object.ObjectValue value) {
		// release detaches the value first (null is ignored there), then its recorded position is
		// forgotten.
		release(sheet, value);
		objectPositions.remove(value);
	}
}
